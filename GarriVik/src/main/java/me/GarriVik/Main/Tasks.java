/*
 * Runs a rotating broadcast of the entries under the "messages" config section. LoadMessagesTimes
 * records each entry's interval in pl.Config.messageTimes and rewinds pl.Config.current_message.
 * LoadTasks then schedules a repeating synchronous job that walks the entries in key order and
 * uses the shared pl.Config.counter to decide when the current entry is due. A due entry goes out
 * as a title or subtitle through SendJSONTitleAndSubtitle, or as chat lines through
 * SendJSONMessage, either to all online players or to one drawn at random. The job reads the map
 * that LoadMessagesTimes fills, so that method must run first.
 */
package me.GarriVik.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import me.GarriVik.SuperBroadcast.TitleAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Tasks {
	
	/**
	 * Every method here reads this reference. The constructor sets it, so a Tasks must be built
	 * before any method runs, and building another Tasks replaces it for all of them.
	 */
	public static Main pl;
	public Tasks(Main instance) {
		pl = instance;
	}

    /**
     * Rebuilds the interval map from scratch and restarts the rotation at the first entry. When
     * pl.Misc.loadedMessages() is false it does nothing, so the old map and index stay in place.
     */
    public void LoadMessagesTimes() {
    	
        if (pl.Misc.loadedMessages()) {
	    	pl.Config.messageTimes = new HashMap<String, Integer>();
	    	pl.Config.current_message = 0;
			// keys is null when the section has no entries, and the next line then returns. Both
			// happen after the reset above, so an emptied section leaves an empty map, and that
			// makes the scheduled job return early.
			Set<String> keys = (pl.getConfig().getConfigurationSection("messages").getKeys(false).size() > 0) ? pl.getConfig().getConfigurationSection("messages").getKeys(false) : null;
	    	if (keys == null || !(keys.size() > 0)) return;
	    	
	    	// load message times
	    	for (String s : keys) {
		    	// A message with no "time" key gets -1, so it is skipped like a negative time and
		    	// messageTimes holds an entry for each key of the "messages" section.
		    	pl.Config.messageTimes.put(s, pl.getConfig().contains("messages." + s + ".time") ? pl.getConfig().getInt("messages." + s + ".time") : -1);
	    	}

        }
    	
    }
	
    public void LoadTasks() {

        // With delay 0 and period 20 ticks, the job runs at once and then every 20 server ticks.
        // Only runs that pass the guards below reach the counter increment at the end.
        pl.getServer().getScheduler().scheduleSyncRepeatingTask(pl, new Runnable() {
            public void run() {
            	
            	if (!pl.Config.enabled) return;
            	if (!pl.Misc.loadedMessages()) return;
            	if (!pl.getConfig().contains("messages")) return;
            	Set<String> keys = pl.getConfig().getConfigurationSection("messages").getKeys(false);
            	if (!(keys.size() > 0)) return;
            	if (!(pl.Config.messageTimes.size() > 0)) return;
	    		
	    		// Both values are read once per run. The index advance further down writes
	    		// pl.Config.current_message directly.
	    		int counter = pl.Config.counter;
	    		int current_message = pl.Config.current_message;
	    		ArrayList<String> messages = new ArrayList<String>();
	    		
	    		// current_message is a position in this list, which follows the section's key
	    		// order. The wrap below uses messageTimes.size(), so the map must hold one entry
	    		// per key, as LoadMessagesTimes builds it from the same section.
	    		for (String s : keys) {
	    			messages.add(s);
	    		}

	    		// The Integer from get is unboxed here, so the current key must have an entry in
	    		// messageTimes.
	    		int currentMessageTime = pl.Config.messageTimes.get(messages.get(current_message));
	    		
	    		// Any negative interval, including the -1 stored for a missing time, moves
	    		// straight to the next entry without sending or waiting.
	    		if (currentMessageTime > -1) {
    			
		    		// check to print
		    		boolean modulo;
		    		// counter is never reset, so an entry is due once the global counter reaches
		    		// its interval and on each multiple after that. Example: an entry with
		    		// interval 30 sends at 30, 60 or 90. If the previous entry was sent at 31, a
		    		// next entry with interval 20 waits until 40, the next multiple of 20.
		    		if (counter < currentMessageTime) {
		    			modulo = false;
		    		}else if (counter == currentMessageTime) {
		    			modulo = true;
		    		}else if (currentMessageTime > 0) {
		    			modulo = (counter % currentMessageTime == 0);
		    		}else {
		    			// Interval 0 lands here once counter is past 0, so such an entry is due on
		    			// every run while it is current.
		    			modulo = true;
		    		}
		    		
		    		if (modulo) {
		    			
			    		String s = messages.get(current_message);
		    			
			    		// print message
			    		boolean t = pl.getConfig().contains("messages." + s + ".title");
			    		boolean st = pl.getConfig().contains("messages." + s + ".subtitle");
			    		boolean m = pl.getConfig().contains("messages." + s + ".message");
			    		
			    		boolean times = true;
			    		
			    		// An entry with none of title, subtitle or message sends nothing, but the
			    		// rotation below still advances past it.
			    		if (t || st || m) {
				    		
				    		// A subtitle takes precedence over a title alone, and either one takes
				    		// precedence over message. An entry with both title and message shows
				    		// only the title. times is always true, so it never blocks a branch.
				    		if (st && times) {
								if (t) {
									
									/**
									*
									* title and subtitle
									*
									*/
						    		
						    		ArrayList<String> title = (ArrayList<String>) pl.getConfig().getStringList("messages." + s + ".title");
						    		ArrayList<String> subtitle = (ArrayList<String>) pl.getConfig().getStringList("messages." + s + ".subtitle");

									// A missing randomplayer key reads as false, which sends to
									// all players.
									boolean randomPlayer = pl.getConfig().getConfigurationSection("messages." + s).getBoolean("randomplayer");
						    		
						    		String selector;
						    		if (randomPlayer) {
						    			selector = "@r";
						    		}else {
						    			selector = "@a";
						    		}
						    		
						    		// The timing string is split on spaces into fade-in, stay and
						    		// fade-out values.
						    		SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
						    		
								}else {
				            		
									/**
									*
									* subtitle
									*
									*/
						    		
						    		ArrayList<String> title = new ArrayList<String>();
						    		ArrayList<String> subtitle = (ArrayList<String>) pl.getConfig().getStringList("messages." + s + ".subtitle");

									boolean randomPlayer = pl.getConfig().getConfigurationSection("messages." + s).getBoolean("randomplayer");

						    		String selector;
						    		if (randomPlayer) {
						    			selector = "@r";
						    		}else {
						    			selector = "@a";
						    		}
						    		
						    		SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
								}
				    		}else if (t && times) {
				        		
				        		/**
				        		*
				        		* title
				        		*
				        		*/
				        		
				        		ArrayList<String> title = (ArrayList<String>) pl.getConfig().getStringList("messages." + s + ".title");
				        		ArrayList<String> subtitle = new ArrayList<String>();

								boolean randomPlayer = pl.getConfig().getConfigurationSection("messages." + s).getBoolean("randomplayer");

				        		String selector;
				        		if (randomPlayer) {
				        			selector = "@r";
				        		}else {
				        			selector = "@a";
				        		}
				        		
				        		SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
				        		
				    		}else {
					    		/**
					    		*
					    		* message
					    		*
					    		*/
					    		
					        	ArrayList<String> sprava = (ArrayList<String>) pl.getConfig().getStringList("messages." + s + ".message");
					        	// An empty message list sends nothing, though the entry still
					        	// counts as shown and the index advances.
					        	if (sprava.size() > 0) {
					        		
									boolean randomPlayer = pl.getConfig().getConfigurationSection("messages." + s).getBoolean("randomplayer");
									
					        		String selector;
					        		if (randomPlayer) {
					        			selector = "@r";
					        		}else {
					        			selector = "@a";
					        		}
					
					        		SendJSONMessage(s, sprava, selector);
					        		
					        	}
				    		}
			    		}
			    		
			    		// check for end
			    		if (current_message == pl.Config.messageTimes.size() - 1) {
			    			// After the last entry the rotation wraps back to the first.
			    			pl.Config.current_message = 0;
			    		}else {
			    			pl.Config.current_message = pl.Config.current_message + 1;
			    		}
			    		
		    		}
		    		
	    		}else {
					if (current_message == pl.Config.messageTimes.size() - 1) {
						pl.Config.current_message = 0;
					}else {
						pl.Config.current_message = pl.Config.current_message + 1;
					}
	    		}

	    		// Advances on every run that passed the guards, whether or not an entry was sent.
	    		pl.Config.counter = pl.Config.counter + 1;
            }
        },0l,20l);
    	
    }
    
    void SendJSONTitleAndSubtitle(String s, String times, ArrayList<String> title, ArrayList<String> subtitle, String selector) {
    	
		ArrayList<String> subtitleJSON = new ArrayList<String>();
		ArrayList<String> titleJSON = new ArrayList<String>();
		
		String subtitle_server_JSON = "";
		String title_server_JSON = "";

		// times must hold at least three space-separated numbers, or indexing the split array
		// fails.
		int fadeIn = I(times.split(" ")[0]);
		int stay = I(times.split(" ")[1]);
		int fadeOut = I(times.split(" ")[2]);
		
		if (selector.equals("@a")) {
	    	// loop players
			for (Player p : Bukkit.getOnlinePlayers()) {

				// every player gets the title text once
				title_server_JSON = "";
				subtitle_server_JSON = "";

				if (title.size() > 0) {
					for (int i = 0; i < title.size(); i++) {
						
			    		String cast = title.get(i);
			    		titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
			    		
			    		// Lines join with no separator, so the title lines "A" and "B" send "AB".
			    		title_server_JSON = title_server_JSON + cast;
					}
				}
				
				if (subtitle.size() > 0) {
					for (int i = 0; i < subtitle.size(); i++) {
						
				    	String cast = subtitle.get(i);
				    	subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
				    	
				    	subtitle_server_JSON = subtitle_server_JSON + cast;
					}
				}
	    		
	    		TitleAPI.sendFullTitle(p, fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
			}

		}else if (selector.equals("@r")){
			Player[] hraci = Bukkit.getOnlinePlayers().toArray(new Player[0]);
			// One player is drawn per call; nextInt needs at least one player online, so an empty
			// server returns first.
			if (hraci.length == 0) return;
			Player p = hraci[new Random().nextInt(hraci.length)];
    		
			if (title.size() > 0) {
				for (int i = 0; i < title.size(); i++) {
					
		    		String cast = title.get(i);
		    		titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
		    		
		    		title_server_JSON = title_server_JSON + cast;
				}
			}
			
			if (subtitle.size() > 0) {
				for (int i = 0; i < subtitle.size(); i++) {
					
			    	String cast = subtitle.get(i);
			    	subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
			    	
			    	subtitle_server_JSON = subtitle_server_JSON + cast;
				}
			}
    		
    		TitleAPI.sendTitle(p,  fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
			
		}else {

	    	// loop players
			for (Player p : Bukkit.getOnlinePlayers()) {
				
				// The name match is case-sensitive. When no online player matches, nothing is sent
				// and the console lines below are empty.
				if (selector.equals(p.getName())) {
					
					if (title.size() > 0) {
						for (int i = 0; i < title.size(); i++) {
							
				    		String cast = title.get(i);
				    		titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
				    		
				    		title_server_JSON = title_server_JSON + cast;
						}
					}
					
					if (subtitle.size() > 0) {
						for (int i = 0; i < subtitle.size(); i++) {
							
					    	String cast = subtitle.get(i);
					    	subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
					    	
					    	subtitle_server_JSON = subtitle_server_JSON + cast;
						}
					}
		    		
		    		TitleAPI.sendTitle(p,  fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
		    		
		    		break;
					
				}
				
			}
		}
		// For "@a" these hold the last player's strings, and they are empty when nobody is online.
		pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(title_server_JSON));
		pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(subtitle_server_JSON));
    }
    
    /**
     * Sends the lines as one tellraw command to each receiving player, pairing line i with hover i
     * and click i from the same config entry.
     */
    public void SendJSONMessage(String s, ArrayList<String> sprava, String selector) {
    	
    	ArrayList<String> JSON = new ArrayList<String>();
    	String server_JSON = "";
    	
    	// null stands for an absent or empty list, and the loops below then give every line an
    	// empty hover and click.
    	ArrayList<String> click = null, hover = null;
    	
    	// check if there are any hovers & clicks
    	
    	if (pl.getConfig().contains("messages." + s + ".click")) {
    		click = (ArrayList<String>) pl.getConfig().getStringList("messages." + s + ".click");
    		click = (click.size() == 0) ? null : click;
    	}
    	
    	if (pl.getConfig().contains("messages." + s + ".hover")) {
    		hover = (ArrayList<String>) pl.getConfig().getStringList("messages." + s + ".hover");
    		hover = (hover.size() == 0) ? null : hover;
    	}
    	
		if (selector.equals("@a")) {
			
	    	// loop players
			for (Player p : Bukkit.getOnlinePlayers()) {
			
				// every player gets the parts once, built with their own placeholders
				JSON = new ArrayList<String>();
				server_JSON = "";
				
				for (int i = 0; i < sprava.size(); i++) {
					
		    		String cast = sprava.get(i);
		    		String h = "",c = "";
		    		
		    		// Lists shorter than the message are padded with empty strings. For example,
		    		// three lines with two hovers leave the third line without a hover.
		    		if (hover != null) h = (i < hover.size()) ? hover.get(i) : "";
		    		if (click != null) c = (i < click.size()) ? click.get(i) : "";
		    		
		    		JSON.add(pl.Misc.toJSON(cast, h, c, p));
		    		server_JSON = server_JSON + cast;
				}
				
				// tellraw runs as the console once per player, so each player gets JSON built with
				// their own placeholders.
				pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
			}

		}else if (selector.equals("@r")){
			Player[] hraci = Bukkit.getOnlinePlayers().toArray(new Player[0]);
			if (hraci.length == 0) return;
			Player p = hraci[new Random().nextInt(hraci.length)];
			// the drawn player receives the parts built with their placeholders
			selector = p.getName();
			
			for (int i = 0; i < sprava.size(); i++) {
				
	    		String cast = sprava.get(i);
	    		String h = "",c = "";
	    		
	    		if (hover != null) h = (i < hover.size()) ? hover.get(i) : "";
	    		if (click != null) c = (i < click.size()) ? click.get(i) : "";
	    		
	    		JSON.add(pl.Misc.toJSON(cast, h, c, p));
	    		server_JSON = server_JSON + cast;
			}
			
		}else {

	    	// loop players
			for (Player p : Bukkit.getOnlinePlayers()) {
				
				// The same case-sensitive name match applies here. With no match JSON stays empty,
				// but the tellraw below still runs for that name.
				if (selector.equals(p.getName())) {
					
					for (int i = 0; i < sprava.size(); i++) {
						
			    		String cast = sprava.get(i);
			    		String h = "",c = "";
			    		
			    		if (hover != null) h = (i < hover.size()) ? hover.get(i) : "";
			    		if (click != null) c = (i < click.size()) ? click.get(i) : "";
			    		
			    		JSON.add(pl.Misc.toJSON(cast, h, c, p));
			    		server_JSON = server_JSON + cast;
					}
					
					break;
					
				}
			}
		}
		
		// "@a" was sent to each player above; the drawn or named player receives the joined JSON.
		if (!selector.equals("@a")) pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + selector + " " + pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
		// The console sees the raw lines joined without separators, after color parsing. For "@a"
		// this is the last player's build.
		pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(server_JSON));
		
    }
    
    /**
     * Number parsing is delegated to pl.Misc.I. Callers unbox the result into int, so it must not
     * be null.
     */
    public Integer I(String s) {
    	return pl.Misc.I(s);
    }

}
