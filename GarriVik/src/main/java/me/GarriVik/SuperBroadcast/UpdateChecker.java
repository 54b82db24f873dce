/*
 * Reads the plugin's files feed (RSS) and compares its newest version with the one in plugin.yml.
 * The newest item is the first: its title is the version and its link the download page.
 */
package me.GarriVik.SuperBroadcast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Element;

public class UpdateChecker {
	
	private final JavaPlugin plugin;
	private final String url;
	private String version = "";
	private String link = "";
	
	public UpdateChecker(JavaPlugin plugin, String url) {
		this.plugin = plugin;
		this.url = url;
	}
	
	/**
	 * False, after a line that says why, when the feed can't be read.
	 */
	public boolean updateNeeded() {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			try (InputStream in = connection.getInputStream()) {
				Element item = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("item").item(0);
				version = item.getElementsByTagName("title").item(0).getTextContent().trim();
				link = item.getElementsByTagName("link").item(0).getTextContent().trim();
			}
		} catch (Exception e) {
			System.out.println("[SuperBroadcast] Could not read the files feed " + url + ": " + e);
			return false;
		}
		return !version.equals(plugin.getDescription().getVersion());
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getLink() {
		return link;
	}
}
