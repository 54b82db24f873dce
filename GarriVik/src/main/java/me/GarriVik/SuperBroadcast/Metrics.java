/*
 * Reports the plugin's name and version and the number of players online to the statistics
 * server: at once, then every 30 minutes on a daemon timer thread.
 */
package me.GarriVik.SuperBroadcast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	
	/**
	 * Reports go to this base URL with the URL-encoded plugin name appended.
	 */
	private static final String REPORT_URL = "http://report.mcstats.org/plugin/";
	/**
	 * 30 × 60 × 1000 = 1,800,000 milliseconds, used by the timer both as the first delay and as
	 * the interval.
	 */
	private static final long PERIOD = 30 * 60 * 1000;
	
	private final JavaPlugin plugin;
	
	public Metrics(JavaPlugin plugin) {
		this.plugin = plugin;
	}
	
	/**
	 * The first report's failure is thrown; a later one's is printed.
	 */
	public void start() throws IOException {
		report();
		// The timer thread is a daemon, so it does not keep the JVM alive. The first timed run
		// comes one PERIOD after the direct report above.
		new Timer("SuperBroadcast Metrics", true).scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				try {
					report();
				} catch (IOException e) {
					System.out.println("[SuperBroadcast Metrics] Error Submitting stats! " + e);
				}
			}
		}, PERIOD, PERIOD);
	}
	
	private void report() throws IOException {
		String name = URLEncoder.encode(plugin.getDescription().getName(), StandardCharsets.UTF_8);
		// The body is form-encoded, for example name=<name>&version=<version>&players=3. Only the
		// name, the version and the online player count are sent.
		String data = "name=" + name + "&version=" + URLEncoder.encode(plugin.getDescription().getVersion(), StandardCharsets.UTF_8) + "&players=" + Bukkit.getOnlinePlayers().size();
		HttpURLConnection connection = (HttpURLConnection) new URL(REPORT_URL + name).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 becomes an IOException. start lets that exception propagate on
		// the first report, and the timer task prints it on later ones.
		if (connection.getResponseCode() != 200) throw new IOException("the statistics server answered " + connection.getResponseCode());
	}
}
