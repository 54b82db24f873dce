/*
 * Plugin entry point. On enable it loads settings through Config, optionally starts metrics and an
 * update check, and then calls Tasks to load its work. The /sbr command prints help, reloads
 * settings, lists configured messages, or sends one message under messages.<name> to a player or
 * selector by passing its title, subtitle or chat lines to Tasks. Config and Misc reach fileConfig
 * and config through the static pl field their constructors set, so these fields are state shared
 * by the whole package.
 */
package me.GarriVik.SuperBroadcast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	
	
// declaring classes //
	
	public final Config Config = new Config(this);
	public final Tasks Tasks = new Tasks(this);
	/**
	 * Misc's constructor stores this instance in its static pl, which loadedMessages later reads.
	 */
	public final Misc Misc = new Misc(this);
	
// other //
	
	protected UpdateChecker updateChecker;
	protected Logger log = Logger.getLogger("minecraft");
	/**
	 * Both stay null until Config.enableConfig runs in onEnable; every command branch that reads
	 * config depends on that having happened.
	 */
	File fileConfig = null;
	YamlConfiguration config = null;
	
	
// CODE //
	
    @Override
	public void onEnable() {
		
		// Order matters: enableConfig creates fileConfig and config, and enablePlugin reads them
		// and saves the defaults it adds.
		Config.enableConfig();
		Config.enablePlugin();
		
		YamlConfiguration.loadConfiguration(this.fileConfig);
		
		// Metrics start only when the metrics setting is true; an IOException is only printed and
		// the plugin keeps loading.
		if(Config.metrics) {
			
			try {
			    Metrics metrics = new Metrics(this);
			    metrics.start();
			} catch (IOException e) {
			    System.out.println("[SuperBroadcast Metrics] Error Submitting stats!");
			}
			
		}
		
		if(Config.checkForUpdates) {
        	
        	// The update check runs on every enable while check_for_updates is true, and again on
        	// each reload below.
        	updateChecker = new UpdateChecker(this, Config.updateCheckURL);
    	    if (updateChecker.updateNeeded()) this.log.info("\033[33m[SuperBroadcast] New version (" + updateChecker.getVersion() + ") has been released, get it from \033[0m" + updateChecker.getLink() + "!");
    	    else this.log.info("\033[32m[SuperBroadcast] Great, your plugin is up to date!\033[0m");
            
        }
		
		Tasks.LoadTasks();
		Tasks.LoadMessagesTimes();
		
		this.log.info("\033[33m[SuperBroadcast] Plugin loaded!\033[0m");
        
	}
    
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    	
    	// A sender without admin rights gets the not_permitted text, and so does any command whose
    	// name is not sbr.
    	if(cmd.getName().equalsIgnoreCase("sbr") && Misc.isAdmin(sender, Config.admin)){
    		
    		// With no arguments only the help lines print, because both branches below need at
    		// least one argument.
    		if(args.length == 0){
    			
    			sender.sendMessage(ChatColor.YELLOW + "------ " + ChatColor.GRAY + "SuperBroadcast by Alex Example" + ChatColor.YELLOW + " ------");
    			sender.sendMessage(ChatColor.YELLOW + "/sbr reload " + ChatColor.GRAY + "- reloades the plugin.");
    			sender.sendMessage(ChatColor.YELLOW + "/sbr list " + ChatColor.GRAY + "- lists all the messages.");
    			sender.sendMessage(ChatColor.YELLOW + "/sbr send [player|@r|@a] [message] " + ChatColor.GRAY + "- sends message to player(s) (if it exist in config).");
    			
    		}
    	
    		if(args.length == 1){
    			
    			if(args[0].equalsIgnoreCase("reload")) {
    				
    				// The file is read again before enablePlugin so that the settings come from
    				// disk; Tasks.LoadMessagesTimes runs again as in onEnable, but LoadTasks does
    				// not.
    				this.config = YamlConfiguration.loadConfiguration(this.fileConfig);
        			Config.enablePlugin();
        			Tasks.LoadMessagesTimes();
        			
        			sender.sendMessage(p("&e[SuperBroadcast] &7Plugin reloaded!"));
        			
        			
    				if(Config.checkForUpdates) {
                    	
                    	updateChecker = new UpdateChecker(this, Config.updateCheckURL);
                	    if (updateChecker.updateNeeded()) this.log.info("\033[33m[SuperBroadcast] New version (" + updateChecker.getVersion() + ") has been released, get it from \033[0m" + updateChecker.getLink() + "!");
                	    else this.log.info("\033[32m[SuperBroadcast] Great, your plugin is up to date!\033[0m");
                        
                    }
        			
    			}
    			else if(args[0].equalsIgnoreCase("list")) {
    				
    				if(this.config.isConfigurationSection("messages")) {
    					
    					Set<String> keys = this.config.getConfigurationSection("messages").getKeys(false);
    					
    					if(keys.size() > 0){
    						
    						sender.sendMessage(p("&e[SuperBroadcast] &7Messages:"));
    						
    						for(String s : keys) {
    							
    							// A message shows as ENABLED only when its time key exists and is
    							// 0 or more; for example time: 0 gives ENABLED, while time: -1 or
    							// no time key gives DISABLED.
    							String enabled = config.contains("messages." + s + ".time") ? config.getInt("messages." + s + ".time") > -1 ? p("&aENABLED") : p("&cDISABLED") : p("&cDISABLED");
    							sender.sendMessage(p("&7- &f" + s + " &7(" + enabled + "&7)"));
    							
    						}
    						
    					}
    					
    				}
    				
    			}
    			else if(args[0].equalsIgnoreCase("send")) {
    				
    				sender.sendMessage(p("&c[SuperBroadcast] Usage: /sbr send [player|@r|@a] [message]"));
    				
    			}
    			else {
    				
    				sender.sendMessage(p("&c[SuperBroadcast] Oops, something went wrong :( Type &f/sbr &c to see all available commands :)"));
    				
    			}
    			
    		}
    		else if(args.length > 1) {
    			
    			if(args[0].equalsIgnoreCase("send")){
    				
    				if(args.length > 2) {
    					
    					ArrayList<String> hraci = new ArrayList<String>();
    					for(Player p : Bukkit.getOnlinePlayers()) hraci.add(p.getName());
    					
    					boolean a = args[1].equalsIgnoreCase("@a");
    					boolean r = args[1].equalsIgnoreCase("@r");
    					// The target must be @a, @r or an online player's name with the exact
    					// case, since ArrayList.contains compares with equals.
    					boolean p = hraci.contains(args[1]);
    					
    					if(a == false && r == false && p == false) {
    						sender.sendMessage(p("&c[SuperBroadcast] Wrong selector (or player)!"));
    						return true;
    					}
    					
    					String s = "";
    					// The message name is args[2] onward joined by single spaces, so "/sbr
    					// send @a daily tip" looks up messages.daily tip.
    					for(int i = 2; i < args.length; i++) {
    						
    						s += i == 2 ? args[i] : " " + args[i];
    						
    					}
    					
    					if(config.contains("messages." + s) == false){
    						sender.sendMessage(p("&c[SuperBroadcast] this message does not exist (isn't in config)! Use &f/sbr list &cto list all of them."));
    						return true;
    					}
    					
    					boolean t = config.contains("messages." + s + ".title");
    					boolean st = config.contains("messages." + s + ".subtitle");
    					boolean m = config.contains("messages." + s + ".message");
    					boolean times = true;
    					
    					// When none of title, subtitle or message exists under the name, nothing
    					// is sent and no feedback is given.
    					if(t == false && st == false && m == false) return true;
    					
    					// Precedence: a subtitle sends title and subtitle, with an empty title
    					// list if there is no title; otherwise a title is sent alone; chat lines
    					// are sent only when neither key exists. Timing is always the fixed string
    					// "20 40 20", and args[1] is passed unchanged, even when it is @a or @r.
    					if(st == true && times == true) {
    						
    						if(t == true) {
    							
    	    					ArrayList<String> title = (ArrayList<String>) config.getStringList("messages." + s + ".title");
        						ArrayList<String> subtitle = (ArrayList<String>) config.getStringList("messages." + s + ".subtitle");
        						
        						Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
    							
    						}else {
    							
    	    					ArrayList<String> title = new ArrayList<String>();
        						ArrayList<String> subtitle = (ArrayList<String>) config.getStringList("messages." + s + ".subtitle");
        						
        						Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
    							
    						}
    						
    						return true;
    					
    					}
    					
    					if(t == true && times == true) {
    						
    						ArrayList<String> title = (ArrayList<String>) config.getStringList("messages." + s + ".title");
    						ArrayList<String> subtitle = new ArrayList<String>();
    						
    						Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
    						
    						return true;
    					
    					}
    					
    					ArrayList<String> sprava = (ArrayList<String>) config.getStringList("messages." + s + ".message");
    					// An empty message list sends nothing.
    					if(sprava.size() > 0) {
    						
    						Tasks.SendJSONMessage(s, sprava, args[1]);
    						
    					}
    					
    				} else sender.sendMessage(p("&c[SuperBroadcast] Usage: /sbr send [player|@r|@a] [message]"));
    				
    			} 
    			
    		}
    			
    	}
    	else sender.sendMessage(Misc.parseColors(Config.not_permitted));
    	
        return true;
        
    }
    
    /**
     * Shorthand that turns & colour codes into section signs for chat output.
     */
    private String p(String s) {
    	
    	return Misc.parseColors(s);
    	
    }
    
}
