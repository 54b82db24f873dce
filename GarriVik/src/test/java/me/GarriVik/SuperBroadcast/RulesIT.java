/*
 * The rules that the jobs rest on: Misc.toJSON, the broadcast's timing, isAdmin and the error
 * replies of /sbr send.
 */
package me.GarriVik.SuperBroadcast;

import static me.GarriVik.SuperBroadcast.TestServer.OFFLINE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.BlockCommandSender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test writes a small config.yml, starts a TestServer and checks exact output, either from a
 * /sbr command or from ticks turned into one letter per broadcast run by sent. The chat tests pin
 * how & codes split a line into JSON parts, how hover and click lists pair with lines by index,
 * and how placeholders and quotes are written. The timing tests pin which messages the rotation
 * sends or skips, and the others pin who may use /sbr and the replies of /sbr send.
 */
class RulesIT {

	@TempDir
	Path folder;

	@Test
	void toJSONCarriesStylesAndTakesHoverAndClickByIndex() throws IOException {
		// Empty hover or click strings add nothing; the URL keeps its port because only the first
		// colon splits action from value, and 'do:x' yields no clickEvent.
		TestServer server = new TestServer(folder).config(OFFLINE + "messages:\n"
				+ "  parts:\n    message: ['&aHi &lthere', '&c&lA&rB', 'plain', 'x']\n"
				+ "    hover: ['', '', '&eshown']\n    click: ['', '', 'open_url:http://a.b:8080/c', 'do:x']\n"
				+ "  clock:\n    message: ['%player% %display% %time% %time2%']\n"
				+ "  quoted:\n    message: ['say \"hi\" \\o/']\n    hover: ['a \"b\"']\n");
		server.start("PlayerA", "");
		assertEquals("[PlayerA] tellraw [\"\",{text:\"Hi \",color:\"green\"},{text:\"there\",color:\"green\",bold:true},"
				+ "{text:\"\",color:\"red\"},{text:\"A\",color:\"red\",bold:true},{text:\"B\"},"
				+ "{text:\"plain\",hoverEvent:{action:\"show_text\",value:{text:\"§eshown\"}},clickEvent:{action:\"open_url\",value:\"http://a.b:8080/c\"}},"
				+ "{text:\"x\"}]\n", server.command("sbr send PlayerA parts").split("\n")[0] + "\n");
		// %player% and %display% both give the name, %time% HH:mm and %time2% HH:mm:ss; the
		// console line keeps them unfilled.
		assertEquals("[PlayerA] tellraw [\"\",{text:\"PlayerA PlayerA HH:mm HH:mm:ss\"}]\n%player% %display% %time% %time2%\n",
				JobsIT.at(server.command("sbr send PlayerA clock")));
		// Quotes and backslashes are escaped in both the text and the hover.
		assertEquals("[PlayerA] tellraw [\"\",{text:\"say \\\"hi\\\" \\\\o/\",hoverEvent:{action:\"show_text\",value:{text:\"a \\\"b\\\"\"}}}]\n",
				server.command("sbr send PlayerA quoted").split("\n")[0] + "\n");
	}

	/** One letter a run: the message that PlayerA got, or a dot. */
	static String sent(TestServer server, int runs) {
		StringBuilder letters = new StringBuilder();
		// Captures the text of the first part, one word character.
		Pattern tellraw = Pattern.compile("\\[PlayerA\\] tellraw \\[\"\",\\{text:\"(\\w)\"");
		for (int i = 0; i < runs; i++) {
			Matcher matcher = tellraw.matcher(server.runs(1));
			letters.append(matcher.find() ? matcher.group(1) : ".");
		}
		return letters.toString();
	}

	@Test
	void broadcastWaitsForTheTimeAndItsMultiples() throws IOException {
		TestServer server = new TestServer(folder).config(OFFLINE + "messages:\n  a:\n    time: 3\n    message: [a]\n");
		server.start("PlayerA", "");
		// Time 3 makes the first send on run four, then every third run.
		assertEquals("...a..a..a", sent(server, 10));
	}

	@Test
	void broadcastSendsTimeZeroEachRunSkipsNegativeUntimedOrEmptyAndWraps() throws IOException {
		for (TestServer server : TestServer.versions(folder)) {
			server.config(OFFLINE + "messages:\n  a:\n    time: 0\n    message: [a]\n  s:\n    time: -1\n    message: [s]\n"
					+ "  u:\n    message: [u]\n  e:\n    time: 0\n  b:\n    time: 0\n    message: [b]\n").start("PlayerA", "");
			// The rotation takes one message per run: run 1 sends a, runs 2 to 4 skip s
			// (negative), u (no time) and e (no message), run 5 sends b, and run 6 starts again
			// with a.
			assertEquals("a...ba...b", sent(server, 10));
		}
	}

	@Test
	void broadcastStopsWhenDisabledOrNobodyIsOnline() throws IOException {
		String messages = "messages:\n  a:\n    time: 3\n    message: [a]\n";
		// Each server gets its own subfolder, as each needs its own plugins folder and config.
		TestServer disabled = new TestServer(folder.resolve("disabled")).config(OFFLINE + "enabled: false\n" + messages);
		disabled.start("PlayerA", "");
		assertEquals("....", sent(disabled, 4));
		TestServer empty = new TestServer(folder.resolve("empty")).config(OFFLINE + messages);
		empty.start("", "");
		// Nobody online and dont_broadcast_if_no_player defaulting on: nothing at all is printed.
		assertEquals("", empty.runs(4));
		// With nobody online the console still gets the text, once the counter reaches 3.
		empty.config(OFFLINE + "dont_broadcast_if_no_player: false\n" + messages);
		empty.command("sbr reload");
		assertEquals("", empty.runs(3));
		assertEquals("a\n", empty.runs(1));
		// The earlier version broadcasts with nobody online; a random player's turn sends nothing.
		TestServer earlier = new TestServer(folder.resolve("earlier")).earlier().config(OFFLINE + "messages:\n"
				+ "  r:\n    time: 0\n    randomplayer: true\n    message: [r]\n  t:\n    time: 0\n    randomplayer: true\n    title: [t]\n");
		earlier.start("", "");
		assertEquals("", earlier.runs(2));
	}

	@Test
	void isAdminLetsConsoleCommandBlockAndOpsIn() throws IOException {
		TestServer server = new TestServer(folder).config(OFFLINE);
		server.start("PlayerA,PlayerB", "PlayerA");
		// The console is let in and gets four help lines.
		assertEquals(4, server.command("sbr").split("\n").length);
		List<String> block = new ArrayList<String>();
		// A lambda cast to BlockCommandSender collects what a command block would be sent.
		server.server.dispatchCommand((BlockCommandSender) block::add, "sbr");
		assertEquals(4, block.size());
		// Each reply to PlayerA starts with "[PlayerA] ", so splitting on that prefix after a
		// newline gives the four lines.
		assertEquals(4, server.command("PlayerA: sbr").split("\n\\[PlayerA\\] ").length);
		assertEquals("[PlayerB] §cYou are not permitted to use this command!\n", server.command("PlayerB: sbr"));
	}

	@Test
	void sendErrorReplies() throws IOException {
		TestServer server = new TestServer(folder).config(OFFLINE + TestServer.MESSAGES + "  empty:\n    time: 1\n");
		server.start("PlayerA", "");
		String usage = "§c[SuperBroadcast] Usage: /sbr send [player|@r|@a] [message]\n";
		// Send alone and send with only a selector give the same usage line through different
		// argument-count branches.
		assertEquals(usage, server.command("sbr send"));
		assertEquals(usage, server.command("sbr send @a"));
		// PlayerC is not online, so it is neither a player nor a selector.
		assertEquals("§c[SuperBroadcast] Wrong selector (or player)!\n", server.command("sbr send PlayerC welcome"));
		assertEquals("§c[SuperBroadcast] this message does not exist (isn't in config)! Use §f/sbr list §cto list all of them.\n",
				server.command("sbr send @a nowhere"));
		// An entry without title, subtitle or message gets no reply.
		assertEquals("", server.command("sbr send @a empty"));
	}
}
