/*
 * One test for each job in JOBS.md, through the plug-in as the stand-in server loads it.
 */
package me.GarriVik.SuperBroadcast;

import static me.GarriVik.SuperBroadcast.TestServer.MESSAGES;
import static me.GarriVik.SuperBroadcast.TestServer.OFFLINE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test gives a TestServer its own temporary folder and config.yml, starts it with the named
 * players and ops, then compares what the console captured from commands or ticks with exact or
 * partial strings. Tests that need the web start a TestServer.Web first, so the update check and
 * metrics reach a local HTTP server, and stopWeb closes it after each test. Tests that loop over
 * TestServer.versions run the same expectations against both entry points in the one jar.
 */
class JobsIT {

	/**
	 * PLAYER is replaced per recipient; each chat line becomes parts at its style codes, styles
	 * carry on (the bold name stays green), an empty part appears where &r is followed by &7, and
	 * every part of a line takes the hover and click at that line's index.
	 */
	static final String WELCOME = "[PLAYER] tellraw [\"\",{text:\"Hello \",color:\"green\",hoverEvent:{action:\"show_text\",value:{text:\"a greeting\"}}},"
			+ "{text:\"PLAYER\",color:\"green\",bold:true,hoverEvent:{action:\"show_text\",value:{text:\"a greeting\"}}},"
			+ "{text:\"\",hoverEvent:{action:\"show_text\",value:{text:\"runs /spawn\"}},clickEvent:{action:\"run_command\",value:\"/spawn\"}},"
			+ "{text:\" - click me\",color:\"gray\",hoverEvent:{action:\"show_text\",value:{text:\"runs /spawn\"}},clickEvent:{action:\"run_command\",value:\"/spawn\"}}]\n";
	/**
	 * The three commands in the order TitleAPI dispatches them, with & turned into § and the clock
	 * already masked by at().
	 */
	static final String NEWS = "[PLAYER] title times 20 40 20\n[PLAYER] title subtitle {\"text\":\"§7at HH:mm\"}\n[PLAYER] title title {\"text\":\"§6News\"}\n";

	@TempDir
	Path folder;
	TestServer.Web web;

	@AfterEach
	void stopWeb() {
		// Closing stops the HTTP server and clears the proxy properties, so the next test reaches
		// nothing by accident.
		if (web != null) web.close();
	}

	/**
	 * Checks substrings only; a failure prints the whole output.
	 */
	static void assertHas(String output, String... parts) {
		for (String part : parts) assertTrue(output.contains(part), () -> "no " + part + " in:\n" + output);
	}

	@Test
	void startWritesDefaultsStartsChecksAndLoads() throws IOException {
		web = new TestServer.Web();
		TestServer server = new TestServer(folder);
		// With no config.yml the plugin writes its defaults, which turn both the update check and
		// metrics on.
		assertHas(server.start("PlayerA", ""), "[SuperBroadcast] Plugin loaded!");
		assertEquals("check_for_updates: true\nmetrics: true\ndont_broadcast_if_no_player: true\n", Files.readString(server.config));
		// One request for the files feed and one metrics report.
		assertEquals(2, web.requests.size(), web.requests::toString);
	}

	@Test
	void helpPrintsFourLines() throws IOException {
		// OFFLINE turns off both web calls, so no Web is needed.
		TestServer server = new TestServer(folder).config(OFFLINE);
		server.start("", "");
		assertEquals("§e------ §7SuperBroadcast by Alex Example§e ------\n§e/sbr reload §7- reloades the plugin.\n§e/sbr list §7- lists all the messages.\n"
				+ "§e/sbr send [player|@r|@a] [message] §7- sends message to player(s) (if it exist in config).\n", server.command("sbr"));
	}

	@Test
	void reloadReadsSettingsAndTimesFromDisk() throws IOException {
		TestServer server = new TestServer(folder).config(OFFLINE);
		server.start("PlayerA", "");
		// The Web starts after the server, so only the reload's update check can reach it.
		web = new TestServer.Web();
		server.config("metrics: false\n" + MESSAGES);
		// check_for_updates is absent from the new file, yet the reload's check runs and reports
		// the feed's 1.1.
		assertHas(server.command("sbr reload"), "§e[SuperBroadcast] §7Plugin reloaded!\n", "New version (1.1)");
		assertHas(server.command("sbr list"), "§fwelcome §7(§aENABLED§7)");
		// Welcome's time 5 makes the sixth run send it, as broadcastSendsEachMessageAtItsTime
		// shows.
		assertHas(server.runs(6), "[PlayerA] tellraw");
		// The rotation had moved on to news, the second message; it starts again at the first.
		server.config(OFFLINE + "messages:\n  a:\n    time: 0\n    message: [a]\n");
		server.command("sbr reload");
		assertHas(server.runs(1), "[PlayerA] tellraw");
	}

	@Test
	void listShowsEachMessageEnabledOrDisabled() throws IOException {
		// untimed has no time key and is listed DISABLED, like off with -1.
		TestServer server = new TestServer(folder).config(OFFLINE + MESSAGES + "  untimed:\n    message: [x]\n");
		server.start("", "");
		assertEquals("§e[SuperBroadcast] §7Messages:\n§7- §fwelcome §7(§aENABLED§7)\n§7- §fnews §7(§aENABLED§7)\n"
				+ "§7- §foff §7(§cDISABLED§7)\n§7- §funtimed §7(§cDISABLED§7)\n", server.command("sbr list"));
	}

	@Test
	void sendChatMessageToPlayerAllOrRandom() throws IOException {
		for (TestServer server : TestServer.versions(folder)) {
			server.config(OFFLINE + MESSAGES).start("PlayerA,PlayerB", "");
			// The console gets the raw text, & codes turned into § but %player% not filled in.
			String console = "§aHello §l%player%§r§7 - click me\n";
			String toA = WELCOME.replace("PLAYER", "PlayerA"), toB = WELCOME.replace("PLAYER", "PlayerB");
			assertEquals(toA + console, server.command("sbr send PlayerA welcome"));
			assertEquals(toA + toB + console, server.command("sbr send @a welcome"));
			String random = server.command("sbr send @r welcome");
			// @r picks exactly one of the two players.
			assertTrue(random.equals(toA + console) || random.equals(toB + console), random);
		}
	}

	@Test
	void sendTitleAndSubtitle() throws IOException {
		for (TestServer server : TestServer.versions(folder)) {
			server.config(OFFLINE + MESSAGES).start("PlayerA,PlayerB", "");
			String console = "§6News\n§7at %time%\n";
			String toA = NEWS.replace("PLAYER", "PlayerA"), toB = NEWS.replace("PLAYER", "PlayerB");
			assertEquals(toA + console, at(server.command("sbr send PlayerA news")));
			assertEquals(toA + toB + console, at(server.command("sbr send @a news")));
		}
	}

	/** The time of day, as HH:mm:ss or HH:mm. */
	static String at(String output) {
		// Seconds are masked first; otherwise 12:34:56 would become HH:mm:56.
		return output.replaceAll("\\d\\d:\\d\\d:\\d\\d", "HH:mm:ss").replaceAll("\\d\\d:\\d\\d", "HH:mm");
	}

	@Test
	void refusals() throws IOException {
		TestServer server = new TestServer(folder).config(OFFLINE + "not_permitted: '&4Admins only'\n");
		// PlayerA is an op and PlayerB is not.
		server.start("PlayerA,PlayerB", "PlayerA");
		// A "PlayerB: " prefix dispatches the line as that player, and the reply shows under the
		// player's name.
		assertEquals("[PlayerB] §4Admins only\n", server.command("PlayerB: sbr list"));
		assertEquals("§c[SuperBroadcast] Oops, something went wrong :( Type §f/sbr §c to see all available commands :)\n", server.command("sbr foo"));
	}

	@Test
	void broadcastSendsEachMessageAtItsTime() throws IOException {
		TestServer server = new TestServer(folder).config(OFFLINE + MESSAGES);
		server.start("PlayerA,PlayerB", "");
		// Welcome (time 5) is due on the sixth run and news (time 10) on the eleventh.
		assertEquals("", server.runs(5));
		assertHas(server.runs(1), "[PlayerA] tellraw", "[PlayerB] tellraw");
		assertEquals("", server.runs(4));
		String news = server.runs(1);
		// With randomplayer, exactly one player gets the title; != on two booleans is true only
		// when they differ.
		assertTrue(news.contains("[PlayerA] title title") != news.contains("[PlayerB] title title"), news);
	}

	@Test
	void updateCheckComparesTheNewestFileWithPluginYml() throws IOException {
		web = new TestServer.Web();
		TestServer server = new TestServer(folder).config("metrics: false\n");
		// The feed's newest is 1.1 and plugin.yml says 1.0.
		assertHas(server.start("", ""), "[SuperBroadcast] New version (1.1) has been released, get it from \033[0mhttp://example.org/1.1!");
		web.feedVersion = "1.0";
		assertHas(server.command("sbr reload"), "[SuperBroadcast] Great, your plugin is up to date!");
		// With the web server stopped, reading the feed fails and the reason line is printed.
		web.http.stop(0);
		assertHas(server.command("sbr reload"), "[SuperBroadcast] Could not read the files feed");
	}

	@Test
	void metricsReportsNameVersionAndPlayers() throws IOException {
		web = new TestServer.Web();
		new TestServer(folder).config("check_for_updates: false\n").start("PlayerA,PlayerB", "");
		// One POST carrying name, version and the count of online players.
		List<String> report = List.of("POST http://report.mcstats.org/plugin/SuperBroadcast name=SuperBroadcast&version=1.0&players=2");
		assertEquals(report, web.requests);
		// metrics false adds no request.
		new TestServer(folder).config(OFFLINE).start("PlayerA,PlayerB", "");
		assertEquals(report, web.requests);
		// The earlier entry point also reports, adding an identical second line.
		new TestServer(folder).earlier().config("check_for_updates: false\nmetrics: true\n").start("PlayerA,PlayerB", "");
		assertEquals(List.of(report.get(0), report.get(0)), web.requests);
		web.http.stop(0);
		// A failed report is printed and loading still finishes.
		assertHas(new TestServer(folder).config("check_for_updates: false\n").start("", ""),
				"[SuperBroadcast Metrics] Error Submitting stats!", "Plugin loaded!");
	}
}
