/*
 * Loads the YAML config file from the plugin's data folder into the shared Main instance, then
 * copies its settings into package fields that Main reads. enableConfig must run before
 * enablePlugin, because enablePlugin reads and saves the pl.config and pl.fileConfig that
 * enableConfig creates. The permission, counters and message-time map at the end are only declared
 * here and are not touched by this class.
 */
package me.GarriVik.SuperBroadcast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.permissions.Permission;

public class Config {
	
	/**
	 * Static, so each new Config overwrites the instance seen by every Config.
	 */
	public static Main pl;
	
	public Config(Main instance){
		pl = instance;
	}
	public void enableConfig(){
		pl.fileConfig = new File(pl.getDataFolder().getPath(), "config.yml");
		pl.config = YamlConfiguration.loadConfiguration(pl.fileConfig);
		// Only on first start is copyDefaults turned on, so defaults set on the configuration are
		// written out by the save below.
		if(pl.fileConfig.exists() == false){
			
			pl.config.options().copyDefaults(true);
			
		}
		// The save runs even when the file exists, so the file is created on first start and
		// rewritten otherwise.
		try {
			pl.config.save(pl.fileConfig);
		} catch (IOException e) {
			System.out.println("[SuperBroadcast] Failed to save config, code: 100");
		}
	}
	String updateCheckURL = "http://dev.bukkit.org/bukkit-plugins/superbroadcast/files.rss";
	
	String not_permitted = "";
	boolean enabled = false;
	boolean checkForUpdates = false;
	boolean metrics = false;
	boolean dontBroadcastIfNoPlayer = false;

	@SuppressWarnings("deprecation")
	public void enablePlugin(){
		
		// loading settings to variables
		enabled = (pl.config.contains("enabled") ? pl.config.getString("enabled").equals("true") : true);
		// A missing key falls back to a default: true for every boolean, and the built-in text for
		// not_permitted. A present boolean counts as true only if its string form is exactly
		// "true", so "yes" gives false.
		not_permitted = (pl.config.contains("not_permitted") ? pl.config.getString("not_permitted") : "&cYou are not permitted to use this command!");
		checkForUpdates = (pl.config.contains("check_for_updates") ? pl.config.getString("check_for_updates").equals("true") : true);
		metrics = (pl.config.contains("metrics") ? pl.config.getString("metrics").equals("true") : true);
		dontBroadcastIfNoPlayer = (pl.config.contains("dont_broadcast_if_no_player") ? pl.config.getString("dont_broadcast_if_no_player").equals("true") : true);
		
		// setting default config values
		if(pl.config.contains("check_for_updates") == false) pl.config.set("check_for_updates", true);
		// Only these three keys are written back when missing; enabled and not_permitted stay
		// absent from the file.
		if(pl.config.contains("metrics") == false) pl.config.set("metrics", true);
		if(pl.config.contains("dont_broadcast_if_no_player") == false) pl.config.set("dont_broadcast_if_no_player", true);
		
		// saving new config
		try {
			pl.config.save(pl.fileConfig);
		} catch (IOException e) {
			System.out.println("[SuperBroadcast] Failed to save config, code: 101");
		}
		
	}
	Permission admin = new Permission("SuperBroadcast.admin");
	int bCounter = 0;
	HashMap<String, Integer> messageTimes = new HashMap<String, Integer>();
	int counter = 0;
	int current_message = 0;
}
