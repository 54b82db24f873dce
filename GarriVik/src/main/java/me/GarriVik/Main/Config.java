/*
 * Keeps the plugin's settings and shared counters. enablePlugin copies values from the loaded
 * config into plain fields, and Main calls it once on enable and again on every reload, so the
 * fields follow the file.
 */
package me.GarriVik.Main;

import java.util.HashMap;

import org.bukkit.permissions.Permission;

public class Config {
	
	public Config(Main instance){
		pl = instance;
	}
	
	public static Main pl;
	
	String updateCheckURL = "http://dev.bukkit.org/bukkit-plugins/superbroadcast/files.rss";
	
	String not_permitted = "";

	boolean enabled = false;
	boolean checkForUpdates = false;
	boolean metrics = false;
	
	public void enablePlugin(){
		// A missing key keeps the default on the right. A present key counts as true only when its
		// string is exactly "true".
		enabled = pl.getConfig().contains("enabled") ? pl.getConfig().getString("enabled").equals("true") : true;
		not_permitted = pl.getConfig().contains("not_permitted") ? pl.getConfig().getString("not_permitted") : "&cYou are not permitted to use this command!";
		checkForUpdates = pl.getConfig().contains("check_for_updates") ? pl.getConfig().getString("check_for_updates").equals("true") : false;
		metrics = pl.getConfig().contains("metrics") ? pl.getConfig().getString("metrics").equals("true") : false;
	}
	
	Permission admin = new Permission("SuperBroadcast.admin");
	int bCounter = 0;
	HashMap<String, Integer> messageTimes = new HashMap<String, Integer>();
	int counter = 0;
	int current_message = 0;
	
}
