/*
 * Stand-in for the two outside web servers that the plug-in calls: the plug-in's files feed (RSS),
 * which the update check reads, and the statistics server, which Metrics reports to. The plug-in
 * keeps their addresses; a run points them here with -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>, so the requests come in proxy form.
 * Run from the repository's root: java stubs/web/WebServer.java <port> [feed file]
 */
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class WebServer {

	public static void main(String[] args) throws Exception {
		Path feed = Path.of(args.length > 1 ? args[1] : "stubs/web/files.rss");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
			int status = 200;
			if (exchange.getRequestMethod().equals("POST")) {
				String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("Statistics report to " + uri.getHost() + uri.getPath() + ": " + report);
			} else if (uri.getPath().endsWith("/files.rss")) {
				body = Files.readAllBytes(feed);
				exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
				System.out.println("Files feed sent to " + exchange.getRemoteAddress());
			} else {
				status = 404;
				body = "Not found".getBytes(StandardCharsets.UTF_8);
			}
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Web stand-in on 127.0.0.1:" + args[0] + ", feed " + feed);
	}
}
