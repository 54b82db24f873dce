/*
 * Runs the timed broadcasts and sends single messages as titles or as chat lines.
 * LoadMessagesTimes copies each messages.<name>.time into Config.messageTimes and restarts the
 * rotation. LoadTasks schedules a task every 20 ticks that walks that rotation with
 * Config.current_message and Config.counter. Both that task and Main's send command end in
 * SendJSONTitleAndSubtitle, which hands lines to TitleAPI, or in SendJSONMessage, which builds
 * per-player JSON through Misc and runs tellraw as the console.
 */
package me.GarriVik.SuperBroadcast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Tasks {
	
	/**
	 * Static and set by the constructor, like Misc.pl, so all Tasks code reaches the Main whose
	 * constructor ran last.
	 */
	public static Main pl;
	
	public Tasks(Main instance) {
		pl = instance;
	}
	
	/**
	 * Maps each top-level key under messages to its time and resets current_message to 0, so the
	 * rotation restarts. Counter is left as it is. When loadedMessages is false, the old map and
	 * index stay as they were.
	 */
	public void LoadMessagesTimes() {
		if (pl.Misc.loadedMessages()) {
			pl.Config.messageTimes = new HashMap<String, Integer>();
			pl.Config.current_message = 0;
			Set<String> keys = pl.config.getConfigurationSection("messages").getKeys(false).size() > 0 ? pl.config.getConfigurationSection("messages").getKeys(false) : null;
			if (keys != null && keys.size() > 0) {
				for (String s : keys) {
					// A missing time gives -1, the value LoadTasks treats as disabled.
					pl.Config.messageTimes.put(s, pl.config.contains("messages." + s + ".time") ? pl.config.getInt("messages." + s + ".time") : -1);
				}
				return;
			}
		}
	}
	
	public void LoadTasks() {
		// Runs on the main thread with no delay and a period of 20 ticks, so counter counts task
		// runs.
		pl.getServer().getScheduler().scheduleSyncRepeatingTask(pl, new Runnable() {
			@Override
			public void run() {
				boolean allowBroadcast = true;
				int count = Bukkit.getOnlinePlayers().size();
				// With dontBroadcastIfNoPlayer set and nobody online, the whole run is skipped,
				// counter included, so the schedule pauses instead of running on.
				if (pl.Config.dontBroadcastIfNoPlayer && count == 0) {
					allowBroadcast = false;
				}
				if (pl.Config.enabled && pl.Misc.loadedMessages() && pl.config.contains("messages") && allowBroadcast) {
					Set<String> keys = pl.config.getConfigurationSection("messages").getKeys(false);
					if (keys.size() > 0 && pl.Config.messageTimes.size() > 0) {
						int counter = pl.Config.counter;
						int current_message = pl.Config.current_message;
						// Keys are copied into a list so current_message can index them. The
						// lookup in messageTimes expects the same keys that LoadMessagesTimes
						// stored.
						ArrayList<String> messages = new ArrayList<String>();
						for (String s : keys) {
							messages.add(s);
						}
						
						int currentMessageTime = pl.Config.messageTimes.get(messages.get(current_message));
						// A time below 0 means disabled: the rotation moves to the next message in
						// the same run without sending.
						if (currentMessageTime > -1) {
							boolean modulo = false;
							// Counter is shared by all messages and is not reset when the rotation
							// moves. For time 5, counter 3 gives false, 5 gives true, 7 gives
							// false and 10 gives true. For time 0 every run sends, since the equal
							// case and the final else both give true.
							if (counter < currentMessageTime) {
								modulo = false;
							} else if (counter == currentMessageTime) {
								modulo = true;
							} else if (currentMessageTime > 0) {
								modulo = counter % currentMessageTime == 0;
							} else {
								modulo = true;
							}
							// Only a run that sends moves the rotation on, so a message with time
							// 5 holds its place until counter reaches 5 or a later multiple of 5.
							if (modulo) {
								String s = messages.get(current_message);
								boolean t = pl.config.contains("messages." + s + ".title"),
										st = pl.config.contains("messages." + s + ".subtitle"),
										m = pl.config.contains("messages." + s + ".message"), times = true;
								// Same precedence as Main's send command: subtitle first, then
								// title alone, then chat lines. A randomplayer flag that is true
								// targets one random player (@r); a missing or false flag targets
								// everyone (@a).
								if (t || st || m) {
									if (st && times) {
										if (t) {
											ArrayList<String> title = (ArrayList<String>) pl.config.getStringList("messages." + s + ".title");
											ArrayList<String> subtitle = (ArrayList<String>) pl.config.getStringList("messages." + s + ".subtitle");
											boolean randomPlayer = pl.config.getConfigurationSection("messages." + s).getBoolean("randomplayer");
											String selector = randomPlayer ? "@r" : "@a";
											SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
										} else {
											ArrayList<String> title = new ArrayList<String>();
											ArrayList<String> subtitle = (ArrayList<String>) pl.config.getStringList("messages." + s + ".subtitle");
											boolean randomPlayer = pl.config.getConfigurationSection("messages." + s).getBoolean("randomplayer");
											String selector = randomPlayer ? "@r" : "@a";
											SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
										}
									} else if (t && times) {
										ArrayList<String> title = (ArrayList<String>) pl.config.getStringList("messages." + s + ".title");
										ArrayList<String> subtitle = new ArrayList<String>();
										boolean randomPlayer = pl.config.getConfigurationSection("messages." + s).getBoolean("randomplayer");
										String selector = randomPlayer ? "@r" : "@a";
										SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
									} else {
										ArrayList<String> sprava = (ArrayList<String>) pl.config.getStringList("messages." + s + ".message");
										if (sprava.size() > 0) {
											boolean randomPlayer = pl.config.getConfigurationSection("messages." + s).getBoolean("randomplayer");
											String selector = randomPlayer ? "@r" : "@a";
											SendJSONMessage(s, sprava, selector);
										}	
									}
								}
								// Wraps to 0 after the last index, so with three messages the
								// index runs 0, 1, 2, 0.
								if (current_message == pl.Config.messageTimes.size() - 1) {
									pl.Config.current_message = 0;
								} else {
									pl.Config.current_message += 1;
								}
							}
						} else {
							if (current_message == pl.Config.messageTimes.size() - 1) {
								pl.Config.current_message = 0;
							} else {
								pl.Config.current_message += 1;
							}
						}
						pl.Config.counter += 1;
					}
				}
			}	
		}, 0, 20);
	}

	/**
	 * times holds three whole numbers separated by spaces, for fade-in, stay and fade-out. For
	 * example, "20 40 20" gives 20, 40 and 20.
	 */
	void SendJSONTitleAndSubtitle(String s, String times, ArrayList<String> sprava_title, ArrayList<String> sprava_subtitle,
			String selector) {
		String subtitle_server_JSON = "",
				title_server_JSON = "";
		final int fadeIn = I(times.split(" ")[0]),
				  stay = I(times.split(" ")[1]),
				  fadeOut = I(times.split(" ")[2]);
		// @a gives each online player a full title, and @r picks one online player at random. Any
		// other selector is matched against exact player names, and only the first match is
		// served.
		if (selector.equals("@a")) {
			for (Player p : Bukkit.getOnlinePlayers()) {
				ArrayList<String> subtitleJSON = new ArrayList<String>();
				ArrayList<String> titleJSON = new ArrayList<String>();
				// Reset for each player; without it, every later player would get the earlier
				// players' lines repeated.
				title_server_JSON = "";
				subtitle_server_JSON = "";
				if (sprava_title.size() > 0) {
					for (int i = 0; i < sprava_title.size(); i++) {
						String cast = sprava_title.get(i);
						titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
						// Lines are joined with no separator, so ["A","B"] becomes "AB" in what
						// TitleAPI receives.
						title_server_JSON += cast;
					}
				} 
				if (sprava_subtitle.size() > 0) {
					for (int i = 0; i < sprava_subtitle.size(); i++) {
						String cast = sprava_subtitle.get(i);
						subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
						subtitle_server_JSON += cast;
					}
				}
				TitleAPI.sendFullTitle(p, fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
			}
		} else if (selector.equals("@r")) {
			ArrayList<String> subtitleJSON = new ArrayList<String>();
			ArrayList<String> titleJSON = new ArrayList<String>();
			Collection<? extends Player> hraci = Bukkit.getOnlinePlayers();
			// An empty server returns here, before nextInt, which needs a positive bound, and
			// before the console echo.
			if (hraci.isEmpty()) {
				return;
			}
			Player p = (Player) hraci.toArray()[new Random().nextInt(hraci.size())];
			if (sprava_title.size() > 0) {
				for (int i = 0; i < sprava_title.size(); i++) {
					String cast = sprava_title.get(i);
					titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
					title_server_JSON += cast;
				}
			} 
			if (sprava_subtitle.size() > 0) {
				for (int i = 0; i < sprava_subtitle.size(); i++) {
					String cast = sprava_subtitle.get(i);
					subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
					subtitle_server_JSON += cast;
				}
			}
			TitleAPI.sendTitle(p, fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
		} else {
			// When no online player has that exact name, nothing is sent and the console echo
			// below prints two empty lines.
			for (Player p : Bukkit.getOnlinePlayers()) {
				if (selector.equals(p.getName())) {
					ArrayList<String> subtitleJSON = new ArrayList<String>();
					ArrayList<String> titleJSON = new ArrayList<String>();
					if (sprava_title.size() > 0) {
						for (int i = 0; i < sprava_title.size(); i++) {
							String cast = sprava_title.get(i);
							titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
							title_server_JSON += cast;
						}
					} 
					if (sprava_subtitle.size() > 0) {
						for (int i = 0; i < sprava_subtitle.size(); i++) {
							String cast = sprava_subtitle.get(i);
							subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
							subtitle_server_JSON += cast;
						}
					}
					TitleAPI.sendTitle(p, fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
					break;
				}
			}
		}
		// The echo turns & codes into section signs. After @a it shows the text from the last
		// player's loop, or nothing when nobody is online.
		pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(title_server_JSON));
		pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(subtitle_server_JSON));
	}
	
	public void SendJSONMessage(String s, ArrayList<String> sprava, String selector) {
		ArrayList<String> click = null;
		ArrayList<String> hover = null;
		// An empty click or hover list counts as absent. Line i of the message takes hover i and
		// click i; lines past the end of a shorter list get "", which toJSON turns into no hover
		// or click.
		if (pl.config.contains("messages." + s + ".click")) {
			click = (ArrayList<String>) pl.config.getStringList("messages." + s + ".click");
			click = click.size() == 0 ? null : click;
		} 
		if (pl.config.contains("messages." + s + ".hover")) {
			hover = (ArrayList<String>) pl.config.getStringList("messages." + s + ".hover");
			hover = hover.size() == 0 ? null : hover;
		}
		if (selector.equals("@a")) {
			// This first pass fills server_JSON so the console still gets the text when no player
			// is online. The loop below rebuilds the same string for each player.
			String server_JSON = "";
			for (int i = 0; i < sprava.size(); i++) {
				String cast = sprava.get(i);
				server_JSON += cast;
			}
			for (Player p : Bukkit.getOnlinePlayers()) {
				ArrayList<String> JSON = new ArrayList<String>();
				server_JSON = "";
				for (int i = 0; i < sprava.size(); i++) {
					String cast = sprava.get(i);
					String h = hover != null ? i < hover.size() ? hover.get(i) : "" : "";
					String c = click != null ? i < click.size() ? click.get(i) : "" : "";
					JSON.add(pl.Misc.toJSON(cast, h, c, p));
					server_JSON += cast;
				}
				// tellraw runs as the console with one array from joinMessages, such as
				// ["",{text:"Hi",color:"green"}]. Each config line contributes its own components.
				pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
			}
			pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(server_JSON));
		} else if (selector.equals("@r")) {
			ArrayList<String> JSON = new ArrayList<String>();
			String server_JSON = "";
			Collection<? extends Player> hraci = Bukkit.getOnlinePlayers();
			if (hraci.isEmpty()) {
				return;
			}
			// The random pick reads the online collection as an array, with an index from 0 to
			// size - 1.
			Player p = (Player) hraci.toArray()[new Random().nextInt(hraci.size())];
			for (int i = 0; i < sprava.size(); i++) {
				String cast = sprava.get(i);
				String h = hover != null ? i < hover.size() ? hover.get(i) : "" : "";
				String c = click != null ? i < click.size() ? click.get(i) : "" : "";
				JSON.add(pl.Misc.toJSON(cast, h, c, p));
				server_JSON += cast;
			}
			pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
			pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(server_JSON));
		} else {
			for (Player p : Bukkit.getOnlinePlayers()) {
				// Only the first player whose name equals selector exactly gets the message. With
				// no match, nothing is sent and nothing is echoed.
				if (selector.equals(p.getName())) {
					ArrayList<String> JSON = new ArrayList<String>();
					String server_JSON = "";
					for (int i = 0; i < sprava.size(); i++) {
						String cast = sprava.get(i);
						String h = hover != null ? i < hover.size() ? hover.get(i) : "" : "";
						String c = click != null ? i < click.size() ? click.get(i) : "" : "";
						JSON.add(pl.Misc.toJSON(cast, h, c, p));
						server_JSON += cast;
					}
					pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
					pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(server_JSON));
					break;
				}
			}
		}
	}
	
	/**
	 * Parses each of the three parts of the times string through Misc.I.
	 */
	public Integer I(String i) {
		return pl.Misc.I(i);
	}
}
