/*
 * Boots the broadcast plugin and handles the /sbr admin command. On enable it prepares settings
 * through Config, may start Metrics and an update check, then starts the repeating broadcast task
 * and loads per-message intervals through Tasks. The loaded YAML sits in the config field. The
 * list and send branches here read it, and so does Tasks through its static reference to this
 * plugin. Reload replaces that object before re-running enablePlugin and LoadMessagesTimes, so
 * both see the new contents. Manual sends choose between title, subtitle and chat the same way the
 * scheduled task does.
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

public class Main extends JavaPlugin implements Listener {
    /**
     * The helpers are built during field initialisation with this instance, so they exist before
     * onEnable runs; Tasks keeps the instance in a static field.
     */
    public final Config Config = new Config(this);
    public final Tasks Tasks = new Tasks(this);
    public final Misc Misc = new Misc(this);
    /**
     * Created anew on each enable or reload when checkForUpdates is set, and left null otherwise.
     */
    protected UpdateChecker updateChecker;
    protected Logger log = Logger.getLogger("minecraft");
    
    File fileConfig = null;
    /**
     * Parsed messages file read by list, send and Tasks; a reload replaces the whole object rather
     * than editing it.
     */
    YamlConfiguration config = null;
        
    /*
    *  ONENABLE METHOD
    */
    
    @Override
    public void onEnable() {  
        
        // Config is prepared first because the Metrics and update-check branches below read
        // Config.metrics and Config.checkForUpdates.
        Config.enableConfig();
        Config.enablePlugin();

        YamlConfiguration.loadConfiguration(fileConfig);
        
        //START METRICS
        if(Config.metrics){
            // A failure to start Metrics is caught and only printed, so enabling continues.
            try {
                Metrics metrics = new Metrics(this);
                metrics.start();
            } catch (IOException e) {
                System.out.println("[SuperBroadcast Metrics] Error Submitting stats!"); 
            }
        }
        
        //UPDATE CHECKER
        if(Config.checkForUpdates){
            updateChecker = new UpdateChecker(this, Config.updateCheckURL);
            if (updateChecker.updateNeeded()) {
                // ANSI escape sequences color this console line, and the trailing sequence resets
                // the color.
                log.info("\033[33m[SuperBroadcast] New version (" + updateChecker.getVersion() + ") has been released, get it from \033[0m" + updateChecker.getLink() + "!");
            }
            else {
                log.info("\033[32m[SuperBroadcast] Great, your plugin is up to date!\033[0m");
            }
        }     
        
        // LoadTasks schedules the repeating broadcast loop, and LoadMessagesTimes fills the
        // per-message interval map that the loop reads.
        Tasks.LoadTasks();
        Tasks.LoadMessagesTimes();
        
        log.info("\033[33m[SuperBroadcast] Plugin loaded!\033[0m");   
    }
    
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Both the command name and Misc.isAdmin with Config.admin must pass; otherwise the
        // configured not_permitted text is sent.
        if (cmd.getName().equalsIgnoreCase("sbr") && Misc.isAdmin(sender, Config.admin)) {
            
            // With no arguments only the help lines are sent, since the later length checks cannot
            // match zero.
            if(args.length == 0){ // /sbr
                sender.sendMessage(ChatColor.YELLOW +"------ "+ ChatColor.GRAY +"SuperBroadcast by PluginAuthor"+ ChatColor.YELLOW +" ------");
                sender.sendMessage(ChatColor.YELLOW +"/sbr reload " + ChatColor.GRAY +"- reloades the plugin.");
                sender.sendMessage(ChatColor.YELLOW +"/sbr list "+ ChatColor.GRAY +"- lists all the messages.");
                sender.sendMessage(ChatColor.YELLOW +"/sbr send [player|@r|@a] [message] " + ChatColor.GRAY +"- sends message to player(s) (if it exist in config)."); 
            }
            
            if(args.length == 1){
                if(args[0].equalsIgnoreCase("reload")){ // /sbr reload
                    // The file is parsed again before enablePlugin and LoadMessagesTimes so both
                    // read the new contents; the already running task picks up the new map on its
                    // next run.
                    config = YamlConfiguration.loadConfiguration(fileConfig);
                    Config.enablePlugin();
                    Tasks.LoadMessagesTimes();
                    sender.sendMessage(p("&e[SuperBroadcast] &7Plugin reloaded!"));
                    
                    //UPDATE CHECKER
                    if(Config.checkForUpdates){
                        updateChecker = new UpdateChecker(this, Config.updateCheckURL);
                        if (updateChecker.updateNeeded()) {
                            log.info("\033[33m[SuperBroadcast] New version (" + updateChecker.getVersion() + ") has been released, get it from \033[0m" + updateChecker.getLink() + "!");
                        }
                        else {
                            log.info("\033[32m[SuperBroadcast] Great, your plugin is up to date!\033[0m");
                        }
                    }
                }
                 else if(args[0].equalsIgnoreCase("list")){
                    // getKeys(false) returns only the direct children of messages, which are the
                    // message names shown below.
                    Set<String> keys = config.getConfigurationSection("messages").getKeys(false);
                    
                    if(keys.size() > 0){
                        sender.sendMessage(p("&e[SuperBroadcast] &7Messages:"));
                        String enabled;
                        
                        for(String s: keys){
                            // A message shows ENABLED only when its time is 0 or more; a missing
                            // time, or a negative value such as -1, shows DISABLED.
                            enabled = config.contains("messages."+s+".time") ? config.getInt("messages."+s+".time") > -1 ? p("&aENABLED") : p("&cDISABLED") : p("&cDISABLED");
                            sender.sendMessage(p("&7- &f"+s +" &7("+enabled+"&7)" ));
                        }
                    }

                }else if(args[0].equalsIgnoreCase("send")){
                     sender.sendMessage(p("&c[SuperBroadcast] Usage: /sbr send [player|@r|@a] [message]"));
                }else{
                    sender.sendMessage(p("&c[SuperBroadcast] Oops, something went wrong :( Type &f/sbr &c to see all available commands :)"));
                }
            }
            else if(args.length > 1){
                if(args[0].equalsIgnoreCase("send")){ // /sbr send player|@r|@a message
                    
                    // At least three arguments are needed: send, a selector, and one or more words
                    // of the message name.
                    if(args.length>2){
                        
                        //check player
                        ArrayList<String> hraci = new ArrayList<>();
                        // ArrayList.contains compares with equals, so a player name must match
                        // exactly, while @a and @r are matched ignoring case.
                        for(Player p: Bukkit.getOnlinePlayers())
                            hraci.add(p.getName());
                        
                        boolean a = args[1].equalsIgnoreCase("@a");
                        boolean r = args[1].equalsIgnoreCase("@r");
                        boolean p = hraci.contains(args[1]);

                        if(!a && !r && !p){
                            sender.sendMessage(p("&c[SuperBroadcast] Wrong selector (or player)!"));
                            return true;
                        }
                        
                        // Words from the third argument on are rejoined with single spaces to
                        // rebuild the message key; for example, /sbr send @a daily tip looks up
                        // messages.daily tip.
                        String s = "";
                        for(int i=2; i<args.length; i++)
                           s += i==2 ? args[i] : " " + args[i];
                        
                        if(config.contains("messages."+s)){
                            //check for titles, subtitles and messages
                            boolean t = config.contains("messages."+s+".title");
                            boolean st = config.contains("messages."+s+".subtitle");
                            boolean m = config.contains("messages."+s+".message");
                            // times is always true, so the branches below depend only on which
                            // keys exist: subtitle wins over title, and message is used only when
                            // neither is present.
                            boolean times = true;
                            
                            // An entry with none of title, subtitle or message is ignored without
                            // a reply.
                            if(!t && !st && !m){
                                return true;
                            }
                            
                            if(st && times){
                                if(t){// has title and subtitles
                                    ArrayList<String> title = (ArrayList<String>) (config.getStringList("messages."+s+".title"));
                                    ArrayList<String> subtitle = (ArrayList<String>) (config.getStringList("messages."+s+".subtitle"));
                                    // The fixed timing string is split by SendJSONTitleAndSubtitle
                                    // into fade-in, stay and fade-out, and args[1] is passed on
                                    // unchanged as the selector.
                                    Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
                                }else{//has subtitle
                                    // An empty title list yields an empty title string while the
                                    // subtitle is still sent.
                                    ArrayList<String> title = new ArrayList<>();
                                    ArrayList<String> subtitle = (ArrayList<String>) (config.getStringList("messages."+s+".subtitle"));
                                    Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
                                }
                            }else if(t && times){//has only title
                                ArrayList<String> title = (ArrayList<String>) (config.getStringList("messages."+s+".title"));
                                ArrayList<String> subtitle = new ArrayList<>();
                                Tasks.SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, args[1]);
                            }else{ //has only msg
                                ArrayList<String> sprava = (ArrayList<String>) (config.getStringList("messages."+s+".message"));
                                // An empty message list sends nothing.
                                if(sprava.size() > 0){
                                    Tasks.SendJSONMessage(s, sprava, args[1]);
                                }
                            }
                            
                        }else{
                            sender.sendMessage(p("&c[SuperBroadcast] this message does not exist (isn't in config)! Use &f/sbr list &cto list all of them."));
                            return true;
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
    * Shorthand for Misc.parseColors, applied to every literal reply in this class.
    */
   private String p(String s) {
        return Misc.parseColors(s);
   } 
}
