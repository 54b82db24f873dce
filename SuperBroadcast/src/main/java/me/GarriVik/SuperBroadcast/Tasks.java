/*
 * Runs the automatic broadcast loop and the routines that deliver one configured message, either
 * as a title and subtitle or as chat with hover and click parts. LoadMessagesTimes copies each
 * message's time into Config.messageTimes. The repeating task started by LoadTasks walks the
 * message names in order, keeping Config.counter and Config.current_message as state shared across
 * runs. When a message's turn comes it goes to SendJSONTitleAndSubtitle or SendJSONMessage with
 * @a, @r or a player name, the same entry points Main uses for /sbr send. All configuration is
 * read through the static pl reference.
 */
package me.GarriVik.SuperBroadcast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Tasks{
    
    /**
     * Static, so the anonymous task and every Tasks instance share the plugin last passed to the
     * constructor.
     */
    public static Main pl;
    
    public Tasks(Main instance){
        pl = instance;
    }
    
    /**
     * Rebuilds the interval map from scratch by replacing it before filling, so messages removed
     * from the file drop out on reload; a message with no time key gets -1, as a disabled one.
     */
    public void LoadMessagesTimes(){
        
        // When Misc.loadedMessages is false, the existing map is left untouched.
        if(pl.Misc.loadedMessages()){
                        
            pl.Config.messageTimes = new HashMap<>();
            pl.Config.current_message = 0;

            // An empty messages section yields null here, and the method returns with the new map
            // still empty, which makes the broadcast loop skip its sending logic.
            Set<String> keys = pl.config.getConfigurationSection("messages").getKeys(false).size() > 0 ? 
                    pl.config.getConfigurationSection("messages").getKeys(false) : null;
            
            if(keys != null && keys.size() > 0){
                for(String s: keys)
                    pl.Config.messageTimes.put(s, pl.config.contains("messages."+s+".time") ? pl.config.getInt("messages."+s+".time") : -1);
            }else{
                return; //no message
            }
        }else{
            return; //no message
        }
    }

    public void LoadTasks(){
        
        // Runs on the main server thread with no initial delay and a period of 20 ticks, about
        // once a second at the normal tick rate, so intervals are counted in runs of this task.
        pl.getServer().getScheduler().scheduleSyncRepeatingTask(pl, new Runnable() {
            
        @Override
        public void run() {
            boolean allowBroadcast = true;
            
            // Counts online players; with dontBroadcastIfNoPlayer set, an empty server skips the
            // whole run.
            int count = Bukkit.getOnlinePlayers().length;
            
            if(pl.Config.dontBroadcastIfNoPlayer && count == 0)
                allowBroadcast = false;
            
            // Returning here also skips the counter increment at the end, so paused runs do not
            // advance the schedule.
            if(!pl.Config.enabled || !pl.Misc.loadedMessages() || !pl.config.contains("messages") || !allowBroadcast)
                return;
            
            Set<String> keys = pl.config.getConfigurationSection("messages").getKeys(false);
            if(keys.size() > 0){
                if(pl.Config.messageTimes.size() > 0){
                    int counter = pl.Config.counter;
                    int current_message = pl.Config.current_message;
                                    
                    // Message names are copied into a list so that current_message can index them
                    // in the section's key order.
                    ArrayList<String> messages = new ArrayList<>();
                    for(String s: keys)
                        messages.add(s);
                                
                    // Interval of the message at current_message; for example, a time of 30 means
                    // this message is sent when counter reaches 30, 60, 90 and so on.
                    int currentMessageTime = pl.Config.messageTimes.get(messages.get(current_message));

                    if(currentMessageTime > -1){
                        //SEND MESSAGE
                        boolean modulo = false;
                        // Below the interval the run waits, equal fires, and above fires on
                        // multiples. With time 30: counter 29 waits, 30 fires, 45 waits, 60 fires.
                        // A time of 0 fires on every run, and the zero branch avoids a division by
                        // zero. counter is never reset here, so the next message is tested against
                        // the same running counter.
                        if(counter < currentMessageTime) 
                            modulo = false;
                        else if(counter == currentMessageTime)
                            modulo = true;
                        else{
                            if(currentMessageTime > 0)
                                modulo = counter%currentMessageTime==0;
                            else
                                modulo = true;
                        }
                        if(modulo){
                            String s = messages.get(current_message);
                            boolean t =  pl.config.contains("messages."+s+".title");
                            boolean st = pl.config.contains("messages."+s+".subtitle");
                            boolean m =  pl.config.contains("messages."+s+".message");
                            // times is always true, so the choice depends only on which keys
                            // exist: subtitle first, then title, then message.
                            boolean times = true;
                            
                            if(t || st || m){
                                //send the message
                                if(st && times){
                                    if(t){// has title and subtitles
                                        ArrayList<String> title = (ArrayList<String>) (pl.config.getStringList("messages."+s+".title"));
                                        ArrayList<String> subtitle = (ArrayList<String>) (pl.config.getStringList("messages."+s+".subtitle"));
                                        // When randomplayer is true, one random online player gets
                                        // the message through @r; otherwise everyone gets it
                                        // through @a. A missing key reads as false.
                                        boolean randomPlayer = pl.config.getConfigurationSection("messages."+s).getBoolean("randomplayer");
                                        String selector = randomPlayer ? "@r" : "@a";
                                        SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
                                    }else{//has subtitle
                                        ArrayList<String> title = new ArrayList<>();
                                        ArrayList<String> subtitle = (ArrayList<String>) (pl.config.getStringList("messages."+s+".subtitle"));
                                        boolean randomPlayer = pl.config.getConfigurationSection("messages."+s).getBoolean("randomplayer");
                                        String selector = randomPlayer ? "@r" : "@a";
                                        SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
                                    }
                                }else if(t && times){//has only title
                                    ArrayList<String> title = (ArrayList<String>) (pl.config.getStringList("messages."+s+".title"));
                                    ArrayList<String> subtitle = new ArrayList<>();
                                    boolean randomPlayer = pl.config.getConfigurationSection("messages."+s).getBoolean("randomplayer");
                                    String selector = randomPlayer ? "@r" : "@a";
                                    SendJSONTitleAndSubtitle(s, "20 40 20", title, subtitle, selector);
                                }else{ //has only msg
                                    ArrayList<String> sprava = (ArrayList<String>) (pl.config.getStringList("messages."+s+".message"));
                                    // An empty message list sends nothing, but the index still
                                    // advances below.
                                    if(sprava.size() > 0){
                                        boolean randomPlayer = pl.config.getConfigurationSection("messages."+s).getBoolean("randomplayer");
                                        String selector = randomPlayer ? "@r" : "@a";
                                        SendJSONMessage(s, sprava, selector);
                                    }
                                }   
                            }
                            
                            // A due message moves the index on, even one with nothing to send,
                            // wrapping to 0 after the last index of messageTimes.
                            if(current_message == (pl.Config.messageTimes.size() - 1))
                                pl.Config.current_message = 0;
                            else
                                pl.Config.current_message += 1;
                        }
                        
                    }else{
                        // A negative time marks the message as disabled, so it is skipped at once
                        // by advancing the index without sending.
                        if(current_message == (pl.Config.messageTimes.size() - 1))
                            pl.Config.current_message = 0;
                        else
                            pl.Config.current_message += 1;
                    }
                    
                    pl.Config.counter += 1;
                    
                }
            }
        }
    }, 0L, 20L);
    }
        
    void SendJSONTitleAndSubtitle(String s, String times, ArrayList<String> title, ArrayList<String> subtitle, String selector){
        String subtitle_server_JSON = "";
        String title_server_JSON = "";
        
        int fadeIn = I(times.split(" ")[0]);
        int stay = I(times.split(" ")[1]);
        int fadeOut = I(times.split(" ")[2]);
        
        if(selector.equals("@a")){
            for(Player p: Bukkit.getOnlinePlayers()){
                ArrayList<String> subtitleJSON = new ArrayList<>();
                ArrayList<String> titleJSON = new ArrayList<>();
                // Reset for each player so the strings hold only the configured lines, not those
                // added for earlier players.
                title_server_JSON = "";
                subtitle_server_JSON = "";

                
                if(title.size() > 0){ //check for title
                    for(int i=0; i< title.size(); i++){
                        String cast = title.get(i);
                        titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
                        title_server_JSON += cast;
                    }
                }
                
                if(subtitle.size() > 0){ //check for subtitle
                    for(int i=0; i< subtitle.size(); i++){
                        String cast = subtitle.get(i);
                        subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
                        subtitle_server_JSON += cast;
                    }
                }

                // Everyone gets sendFullTitle here, while the @r and named-player branches use
                // sendTitle.
                TitleAPI.sendFullTitle(p, fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
            }
        }else if(selector.equals("@r")){

            ArrayList<String> subtitleJSON = new ArrayList<>();
            ArrayList<String> titleJSON = new ArrayList<>();

            Player[] hraci = Bukkit.getOnlinePlayers();
            // Random.nextInt needs a positive bound, so an empty server returns before picking,
            // and nothing is echoed to the console.
            if(hraci.length == 0) // nobody to pick
                return;
            Player p = hraci[new Random().nextInt(hraci.length)];
            
            if(title.size() > 0){ //check for title
                for(int i=0; i< title.size(); i++){
                    String cast = title.get(i);
                    titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
                    title_server_JSON += cast;
                }
            }
            
            if(subtitle.size() > 0){ //check for subtitle
                for(int i=0; i< subtitle.size(); i++){
                    String cast = subtitle.get(i);
                    subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
                    subtitle_server_JSON += cast;
                }
            }

            TitleAPI.sendTitle(p, fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
        }else{
            for(Player p: Bukkit.getOnlinePlayers()){
                // Only the first player whose name equals selector gets the title; if none
                // matches, nothing is sent and the console lines are empty.
                if(selector.equals(p.getName())){
                    ArrayList<String> subtitleJSON = new ArrayList<>();
                    ArrayList<String> titleJSON = new ArrayList<>();

                    if(title.size() > 0){ //check for title
                        for(int i=0; i< title.size(); i++){
                            String cast = title.get(i);
                            titleJSON.add(pl.Misc.toJSON(cast, "", "", p));
                            title_server_JSON += cast;
                        }
                    }

                    if(subtitle.size() > 0){ //check for subtitle
                        for(int i=0; i< subtitle.size(); i++){
                            String cast = subtitle.get(i);
                            subtitleJSON.add(pl.Misc.toJSON(cast, "", "", p));
                            subtitle_server_JSON += cast;
                        }
                    }

                    //SEND TITLES AND SUBTITLES
                    TitleAPI.sendTitle(p, fadeIn, stay, fadeOut, title_server_JSON, subtitle_server_JSON);
                    break;
                }

            }  
        }

        //console
        pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(title_server_JSON));
        pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(subtitle_server_JSON));
    }
    
    /**
     * Builds one tellraw command per receiving player, pairing each message part with the hover
     * and click entries at the same index. For example, three parts with a one-entry hover list
     * give the first part that hover text and the other two an empty one.
     */
    public void SendJSONMessage(String s, ArrayList<String> sprava, String selector){
        
        
        ArrayList<String> click = null;
        ArrayList<String> hover = null;
        if(pl.config.contains("messages."+s+".click")){
            click = (ArrayList<String>) (pl.config.getStringList("messages."+s+".click"));
            // An empty click list becomes null, so every part then gets an empty click string.
            click = click.size() == 0 ? null : click;
        }
        if(pl.config.contains("messages."+s+".hover")){
            hover = (ArrayList<String>) (pl.config.getStringList("messages."+s+".hover"));		
            hover = hover.size() == 0 ? null : hover;
        }

        if(selector.equals("@a")){//ALL PLAYERS
            String server_JSON = "";
            
            for(int i=0;i< sprava.size(); i++){
                String cast = sprava.get(i);
                server_JSON += cast;
            }
            
            for(Player p: Bukkit.getOnlinePlayers()){
                ArrayList<String> JSON = new ArrayList<>();
                server_JSON = "";
                    for(int i=0; i< sprava.size(); i++){
                        String cast = sprava.get(i);
                        // When the hover or click list is absent or shorter, the unmatched parts
                        // get "".
                        String h = (hover != null ? (i<hover.size() ? hover.get(i) : "") : "");
                        String c = (click != null ? (i<click.size() ? click.get(i) : "") : "");

                        JSON.add(pl.Misc.toJSON(cast, h, c, p));
                        server_JSON += cast;
                    }

                // The tellraw command is run from the console sender and names the player, passing
                // the parts combined by Misc.joinMessages.
                pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + 
                pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
            }

            // The console gets one copy of the concatenated raw parts, not one per player.
            pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(server_JSON));
            
        }else if(selector.equals("@r")){//RANDOM PLAYER
        
            ArrayList<String> JSON = new ArrayList<>();
            String server_JSON = "";

            Player[] hraci = Bukkit.getOnlinePlayers();
            // Returns before picking because nextInt cannot take a zero bound.
            if(hraci.length == 0) // nobody to pick
                return;
            Player p = hraci[new Random().nextInt(hraci.length)];
            
            for(int i=0; i< sprava.size(); i++){
                String cast = sprava.get(i);
                String h = (hover != null ? (i<hover.size() ? hover.get(i) : "") : "");
                String c = (click != null ? (i<click.size() ? click.get(i) : "") : "");

                JSON.add(pl.Misc.toJSON(cast, h, c, p));
                server_JSON += cast;
            }
            
            pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + 
            pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
            
            pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(server_JSON));
            
        }else{//CHOSEN PLAYER
            
            for(Player p: Bukkit.getOnlinePlayers()){
                // The name must match exactly, with case counting; the first match is messaged and
                // the loop stops, and an unknown name sends nothing.
                if(selector.equals(p.getName())){
                    ArrayList<String> JSON = new ArrayList<>();
                    String server_JSON = "";

                    for(int i=0; i< sprava.size(); i++){
                        String cast = sprava.get(i);
                        String h = (hover != null ? (i<hover.size() ? hover.get(i) : "") : "");
                        String c = (click != null ? (i<click.size() ? click.get(i) : "") : "");

                        JSON.add(pl.Misc.toJSON(cast, h, c, p));
                        server_JSON += cast;
                    }
                    
                    pl.getServer().dispatchCommand(pl.getServer().getConsoleSender(), "tellraw " + p.getName() + " " + 
                    pl.Misc.joinMessages(JSON.toArray(new String[JSON.size()])));
                    
                    pl.getServer().getConsoleSender().sendMessage(pl.Misc.parseColors(server_JSON));
                    
                    break;
                }
            } 
            
        }
    }

   /**
    * Delegates to pl.Misc.I and is used to read the three timing values.
    */
   public Integer I(String s){
        return pl.Misc.I(s);
    }
}
