/*
 * Runs the plugin's lifecycle and its single admin command. On enable it makes sure a config file
 * exists, pulls settings into Config, optionally starts Metrics and an update check, then has
 * Tasks load its tasks and message times. The sbr command shows help, reloads settings, lists
 * configured messages with their state, or sends one named message through Tasks as a title, a
 * subtitle or chat text. Config, Tasks and Misc are built with this instance and read its config
 * through it.
 */
package me.GarriVik.Main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import me.GarriVik.SuperBroadcast.Metrics;
import me.GarriVik.SuperBroadcast.UpdateChecker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {
	
	public final Config Config = new Config(this);
	public final Tasks Tasks = new Tasks(this);
	public final Misc Misc = new Misc(this);
	
	protected UpdateChecker updateChecker;
	protected Logger log = Logger.getLogger("minecraft");
	
	public void onEnable(){
		
		// Defaults are copied only when no config.yml exists yet. Saving then writes them out, and
		// reloading reads the saved file back, so later reads see what is on disk.
		if(!new File(getDataFolder().toString() + "/config.yml").exists()){
			getConfig().options().copyDefaults(true);
		}
		saveConfig();
		reloadConfig();
		
		// Settings must be read before the checks below, since both the Metrics branch and the
		// update branch test Config flags.
		Config.enablePlugin();
		
		if(Config.metrics){
			try {
				Metrics metrics = new Metrics(this);
				metrics.start();
			} catch (IOException e1) {
				System.out.println("[SuperBroadcast Metrics] Error Submitting stats!");
			}
		}

		if(Config.checkForUpdates){
			updateChecker = new UpdateChecker(this, Config.updateCheckURL);
			// The result is only logged to the console, and the plugin keeps loading either way.
			if(updateChecker.updateNeeded()){
				log.info("\u001b[33m[SuperBroadcast] New version (" + updateChecker.getVersion() + ") has been released, get it from \u001b[0m" + updateChecker.getLink() + "!");
			}else{
				log.info("\u001b[32m[SuperBroadcast] Great, your plugin is up to date!\u001b[0m");
			}
		}
        
        Tasks.LoadTasks();
        Tasks.LoadMessagesTimes();
        log.info("\u001b[33m[SuperBroadcast] Plugin loaded!\u001b[0m");
	}
	
	/**
	 * Every branch returns true, so the server adds no usage text. A command other than sbr, or a
	 * sender that fails isAdmin, gets the not_permitted text with & turned into colour codes.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(cmd.getName().equalsIgnoreCase("sbr") && Misc.isAdmin(sender, Config.admin)){
			if(args.length == 0){
				sender.sendMessage(ChatColor.YELLOW + "------ " + ChatColor.GRAY + "SuperBroadcast by PluginAuthor" + ChatColor.YELLOW + " ------");
				sender.sendMessage(ChatColor.YELLOW + "/sbr reload " + ChatColor.GRAY + "- reloades the plugin.");
				sender.sendMessage(ChatColor.YELLOW + "/sbr list " + ChatColor.GRAY + "- lists all the messages.");
				sender.sendMessage(ChatColor.YELLOW + "/sbr send [player|@r|@a] [message] " + ChatColor.GRAY + "- sends message to player(s) (if it exist in config).");
			}if(args.length == 1){
				if(args[0].equalsIgnoreCase("reload")){
					// The file is re-read first so that enablePlugin and LoadMessagesTimes see the
					// new values. The update check runs again if it is still switched on.
					reloadConfig();
					Config.enablePlugin();
					Tasks.LoadMessagesTimes();
					sender.sendMessage(p("&e[SuperBroadcast] &7Plugin reloaded!"));
					if(Config.checkForUpdates){
						updateChecker = new UpdateChecker(this, Config.updateCheckURL);
						if(updateChecker.updateNeeded()){
							log.info("\u001b[33m[SuperBroadcast] New version (" + updateChecker.getVersion() + ") has been released, get it from \u001b[0m" + updateChecker.getLink() + "!");
						}else{
							log.info("\u001b[32m[SuperBroadcast] Great, your plugin is up to date!\u001b[0m");
						}
					}
				}else if(args[0].equalsIgnoreCase("list")){
					Set<String> keys = getConfig().isConfigurationSection("messages") ? getConfig().getConfigurationSection("messages").getKeys(false) : new HashSet<String>();
					// A missing or empty messages section sends nothing at all, not even the header.
					if(keys.size() > 0){
						sender.sendMessage(p("&e[SuperBroadcast] &7Messages:"));
						String enabled = "";
						for(String s:keys){
							// a message is enabled when it has a time of zero or more
							enabled = getConfig().contains("messages." + s + ".time") ? getConfig().getInt("messages." + s + ".time") > -1 ? p("&aENABLED") : p("&cDISABLED") : p("&cDISABLED");
							
							sender.sendMessage(p("&7- &f" + s + " &7(" + enabled + "&7)"));
						}
					}	
				}else if(args[0].equalsIgnoreCase("send")){
					sender.sendMessage(p("&c[SuperBroadcast] Usage: /sbr send [player|@r|@a] [message]"));
				}else{
					sender.sendMessage(p("&c[SuperBroadcast] Oops, something went wrong :( Type &f/sbr &c to see all available commands :)"));
				}
			} else if(args.length > 1){
				if(args[0].equalsIgnoreCase("send")){
					if(args.length > 2){
						ArrayList<String> hraci = new ArrayList<String>();
						for(Player player:Bukkit.getOnlinePlayers()) hraci.add(player.getName());
						boolean allSelector = args[1].equalsIgnoreCase("@a");
						boolean randomSelector = args[1].equalsIgnoreCase("@r");
						// A named player must be online and must match case-sensitively, because
						// the names are compared with List.contains.
						boolean playerSelector = hraci.contains(args[1]);
						if(allSelector || randomSelector || playerSelector){
							// the message name may contain spaces, so join the remaining arguments
							String s = "";
							// Example: /sbr send @a Hello World gives args [send, @a, Hello,
							// World], so s becomes "Hello World".
							for(int i = 2; i < args.length; i++){ s += i== 2 ? args[i] : " " + args[i]; }
							if(getConfig().contains("messages." + s)){
								boolean t = getConfig().contains("messages." + s + ".title"); 
								boolean st = getConfig().contains("messages." + s + ".subtitle");
								boolean m = getConfig().contains("messages." + s + ".message");
								boolean times = true;
								// If the message has none of title, subtitle or message, nothing
								// is sent and no error is shown.
								if(t || st || m){
									// A subtitle takes priority, and a missing title is passed as
									// an empty list. The target is the selector typed in args[1].
									if(st && times){
										if(t){
											ArrayList<String> title = (ArrayList<String>)getConfig().getStringList("messages." + s + ".title");
											ArrayList<String> subtitle = (ArrayList<String>)getConfig().getStringList("messages." + s + ".subtitle");
											Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
											return true;
										}else{
											ArrayList<String> title = new ArrayList<String>();
											ArrayList<String> subtitle = (ArrayList<String>)getConfig().getStringList("messages." + s + ".subtitle");
											Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
											return true;		
										}
									} else if(t && times){
										ArrayList<String> title = (ArrayList<String>)getConfig().getStringList("messages." + s + ".title");
										ArrayList<String> subtitle = new ArrayList<String>();
										Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
										return true;
									} else {
										// Plain chat text is sent only when the message list has
										// at least one line.
										ArrayList<String> sprava = (ArrayList<String>)getConfig().getStringList("messages." + s + ".message");
										if(sprava.size() > 0){ 
											Tasks.SendJSONMessage(s, sprava, args[1]);
										}
										return true;
									}
								}
							}else{
								sender.sendMessage(p("&c[SuperBroadcast] this message does not exist (isn't in config)! Use &f/sbr list &cto list all of them."));
								return true;
							}
						}else{
							sender.sendMessage(p("&c[SuperBroadcast] Wrong selector (or player)!"));
						}
					}else{
						sender.sendMessage(p("&c[SuperBroadcast] Usage: /sbr send [player|@r|@a] [message]"));
					}
				}
			}
		}else{
			sender.sendMessage(Misc.parseColors(Config.not_permitted));
		}
		return true;
		
	}
	
	/**
	 * Shorthand used for every reply above, so that & codes become colour codes.
	 */
	private String p(String s){
		return Misc.parseColors(s);
	}

}
