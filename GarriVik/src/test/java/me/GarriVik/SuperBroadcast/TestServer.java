/*
 * A server folder for one test: the plug-in's packaged jar in plugins/, its config.yml, and the
 * stand-in server that loads and runs it, with what the server prints captured.
 */
package me.GarriVik.SuperBroadcast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;

import com.sun.net.httpserver.HttpServer;

class TestServer {

	/** JOBS.md's example; off is quoted, as YAML reads a bare off as false. */
	static final String MESSAGES = "messages:\n"
			+ "  welcome:\n    time: 5\n    message: [\"&aHello &l%player%\", \"&r&7 - click me\"]\n"
			+ "    hover: [\"a greeting\", \"runs /spawn\"]\n    click: [\"\", \"run_command:/spawn\"]\n"
			+ "  news:\n    time: 10\n    randomplayer: true\n    title: [\"&6News\"]\n    subtitle: [\"&7at %time%\"]\n"
			+ "  'off':\n    time: -1\n    message: [\"never sent\"]\n";
	static final String OFFLINE = "check_for_updates: false\nmetrics: false\n";

	final Path folder;
	final Path config;
	Server server;
	boolean earlier;

	TestServer(Path folder) {
		this.folder = folder;
		this.config = folder.resolve("plugins/SuperBroadcast/config.yml");
	}

	/** The plug-in and its earlier version, each in its own server folder. */
	static List<TestServer> versions(Path folder) {
		return List.of(new TestServer(folder.resolve("now")), new TestServer(folder.resolve("earlier")).earlier());
	}

	/** Has the server load me.GarriVik.Main.Main, the earlier version, from the same jar. */
	TestServer earlier() {
		earlier = true;
		return this;
	}

	TestServer config(String yaml) throws IOException {
		Files.createDirectories(config.getParent());
		Files.writeString(config, yaml);
		return this;
	}

	/** Starts the server with the players named, comma separated, and returns what it printed. */
	String start(String players, String ops) throws IOException {
		Path plugins = Files.createDirectories(folder.resolve("plugins"));
		Path jar = Files.copy(Path.of(System.getProperty("plugin.jar")), plugins.resolve("SuperBroadcast.jar"), StandardCopyOption.REPLACE_EXISTING);
		if (earlier) {
			try (FileSystem files = FileSystems.newFileSystem(jar)) {
				Path yml = files.getPath("plugin.yml");
				Files.writeString(yml, Files.readString(yml).replace("me.GarriVik.SuperBroadcast.Main", "me.GarriVik.Main.Main"));
			}
		}
		server = new Server(folder.toFile(), names(players), names(ops));
		return capture(server::loadPlugins);
	}

	private static List<String> names(String names) {
		return names.isEmpty() ? List.of() : Arrays.asList(names.split(","));
	}

	String command(String line) {
		return capture(() -> server.consoleLine(line));
	}

	/** Ticks the server through the broadcast task's next runs, one each 20 ticks. */
	String runs(int runs) {
		return capture(() -> {
			for (int i = 0; i < runs * 20; i++) server.tick();
		});
	}

	static String capture(Runnable action) {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setOut(console);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/**
	 * The outside web servers, on 127.0.0.1, reached through the proxy settings: answers the files
	 * feed with feedVersion newest, and keeps each request as "METHOD uri body".
	 */
	static class Web implements AutoCloseable {

		final List<String> requests = new CopyOnWriteArrayList<String>();
		final HttpServer http;
		volatile String feedVersion = "1.1";

		Web() throws IOException {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/", exchange -> {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
				byte[] answer = ("<rss><channel><item><title>" + feedVersion + "</title><link>http://example.org/" + feedVersion
						+ "</link></item><item><title>1.0</title><link>http://example.org/1.0</link></item></channel></rss>").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
				exchange.close();
			});
			http.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(http.getAddress().getPort()));
		}

		@Override
		public void close() {
			http.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
