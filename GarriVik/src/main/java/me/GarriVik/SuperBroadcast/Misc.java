/*
 * Text helpers for the plugin. They turn & codes into section signs, turn & colour and format
 * codes into JSON text components for raw JSON messages, fill in player and time placeholders, and
 * check for admin rights. toJSON builds one component per coded part through colorCharToText and
 * replaceSelectors, and joinMessages wraps those component strings into a JSON array.
 * loadedMessages reads the shared config through the static pl field.
 */
package me.GarriVik.SuperBroadcast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

public class Misc {

	/**
	 * Static, so it holds whichever Main was last passed to a Misc constructor.
	 */
	static Main pl;
	
	public Misc(Main instance){
		pl = instance;
	}
	
	public String parseColors(String s) {
		
		// Every & is replaced, not only those that start a code; "Tom & Jerry" becomes "Tom §
		// Jerry".
		return s.replace("&", "§");
		
	}
	
	/**
	 * Splits s on &, takes the first character of each piece as a code and the rest as text, and
	 * emits one component per piece. For example "&aHi &lthere" splits into "", "aHi ", "lthere";
	 * the empty piece is skipped, giving {text:"Hi
	 * ",color:"green"},{text:"there",color:"green",bold:true}.
	 */
	public String toJSON(String s, String hover_text, String click_text, Player player) {
		
		String returnVal = "";
		
		ArrayList<String> formatovanie = new ArrayList<String>();
		String[] split = s.split("&");
		ArrayList<String> text_casti = new ArrayList<String>();
		
		int len = split.length;
		for(int i = 0; i < len; i++){
			
			// Empty pieces, such as the one between "&&", are skipped, so the code and text lists
			// stay the same length.
			if(split[i].length() > 0) {
				
				// Text before the first & carries no code.
				if(i == 0){
					
					if(s.indexOf("&") == 0){
						
						formatovanie.add(split[i].substring(0, 1));
						text_casti.add(split[i].substring(1));
						
					}else{
						
						formatovanie.add("");
						text_casti.add(split[i]);
						
					}
					
				}
				else {
					
					formatovanie.add(split[i].substring(0, 1));
					text_casti.add(split[i].substring(1));
					
				}
				
			}
			
		}
		
		// Flags and colour carry over from one part to the next until an &r part clears them,
		// which is why "there" in the example above stays green.
		boolean bold = false;
		boolean italic = false;
		boolean striketrough = false;
		boolean underlined = false;
		boolean obfuscated = false;
		String color = "";
		
		int len1 = text_casti.size();
		for(int i = 0; i < len1; i++){
			
			String cast = replaceSelectors(text_casti.get(i), player);
			String format = formatovanie.get(i);
			
			String doplnky = "";
			
			// A format code turns its flag on and clears format, so it is not written as a colour
			// below.
			if(colorCharToText(format).equals("bold")){
				
				bold = true;
				format = "";
				
			}
			else if(colorCharToText(format).equals("italic")){
				
				italic = true;
				format = "";
				
			}
			else if(colorCharToText(format).equals("striketrough")){
				
				striketrough = true;
				format = "";
				
			}
			else if(colorCharToText(format).equals("underlined")){
				
				underlined = true;
				format = "";
				
			}
			else if(colorCharToText(format).equals("obfuscated")){
				
				obfuscated = true;
				format = "";
				
			}
			else if(colorCharToText(format).equals("reset")){
				
				bold = false;
				italic = false;
				striketrough = false;
				underlined = false;
				obfuscated = false;
				color = "";
				format = "";
				
			}
			
			if(bold){
				
				doplnky += ",bold:true";
				
			}
			if(italic){
				
				doplnky += ",italic:true";
				
			}
			if(striketrough){
				
				doplnky += ",strikethrough:true";
				
			}
			if(underlined){
				
				doplnky += ",underlined:true";
				
			}
			if(obfuscated){
				
				doplnky += ",obfuscated:true";
				
			}
			
			if(colorCharToText(format).equals("reset")){
				
				format = "";
				
			}
			
			if(format.length() > 0){
				
				color = ",color:\"" + colorCharToText(format) + "\"";
				
			}
			
			// Hover and click are added to every part, so the whole message shares one hover text
			// and one click action.
			String hover = hover_text.length() > 0 ? ",hoverEvent:{action:\"show_text\",value:{text:\"" + escape(parseColors(hover_text)) + "\"}}" : "";
			String click = "";
			
			// A click_text such as "run_command:/spawn" gives action run_command and value /spawn.
			// The value is taken by substring after the first colon, so later colons stay in it;
			// other actions, or text with no colon, add no click.
			String[] click_split = click_text.split(":");
			
			if(click_split.length > 1) {
				
				String action = click_split[0];
				if(action.equals("run_command") || action.equals("suggest_command") || action.equals("open_url")) {
					
					click = ",clickEvent:{action:\"" + action + "\",value:\"" + escape(click_text.substring(action.length() + 1)) + "\"}";
					
				}
				
			}
			
			// Parts are joined by commas without brackets; joinMessages adds the array around
			// them.
			returnVal += "{text:\"" + escape(cast) + "\"" + color + doplnky + hover + click + "}" + (i < len1 - 1 ? "," : "");
			
		}
		
		return returnVal;
		
	}
	/**
	 * Maps a single legacy code character, ignoring case, to its JSON colour or format name;
	 * anything else returns "".
	 */
	public String colorCharToText(String s) {
		
		String returnVal = "";
		
		if(s.equalsIgnoreCase("0")){
			
			returnVal = "black";
			
		}
		else if(s.equalsIgnoreCase("1")){
			
			returnVal = "dark_blue";
			
		}
		else if(s.equalsIgnoreCase("2")){
			
			returnVal = "dark_green";
			
		}
		else if(s.equalsIgnoreCase("3")){
			
			returnVal = "dark_aqua";
			
		}
		else if(s.equalsIgnoreCase("4")){
			
			returnVal = "dark_red";
			
		}
		else if(s.equalsIgnoreCase("5")){
			
			returnVal = "dark_purple";
			
		}
		else if(s.equalsIgnoreCase("6")){
			
			returnVal = "gold";
			
		}
		else if(s.equalsIgnoreCase("7")){
			
			returnVal = "gray";
			
		}
		else if(s.equalsIgnoreCase("8")){
			
			returnVal = "dark_gray";
			
		}
		else if(s.equalsIgnoreCase("9")){
			
			returnVal = "blue";
			
		}
		else if(s.equalsIgnoreCase("a")){
			
			returnVal = "green";
			
		}
		else if(s.equalsIgnoreCase("b")){
			
			returnVal = "aqua";
			
		}
		else if(s.equalsIgnoreCase("c")){
			
			returnVal = "red";
			
		}
		else if(s.equalsIgnoreCase("d")){
			
			returnVal = "light_purple";
			
		}
		else if(s.equalsIgnoreCase("e")){
			
			returnVal = "yellow";
			
		}
		else if(s.equalsIgnoreCase("f")){
			
			returnVal = "white";
			
		}
		
		else if(s.equalsIgnoreCase("l")){
			
			returnVal = "bold";
			
		}
		else if(s.equalsIgnoreCase("o")){
			
			returnVal = "italic";
			
		}
		else if(s.equalsIgnoreCase("m")){
			
			returnVal = "striketrough";
			
		}
		else if(s.equalsIgnoreCase("n")){
			
			returnVal = "underlined";
			
		}
		else if(s.equalsIgnoreCase("k")){
			
			returnVal = "obfuscated";
			
		}
		else if(s.equalsIgnoreCase("r")) {
			
			returnVal = "reset";
			
		}
		
		return returnVal;
		
	}
	/**
	 * Starts the array with an empty string element, so joinMessages("{a}","{b}") returns
	 * ["",{a},{b}].
	 */
	public String joinMessages(String... s) {
		
		String returnVal = "[\"\",";
		
		for(int i = 0; i < s.length; i++) {
			
			returnVal += i == 0 ? s[i] : "," + s[i];
			
		}
		
		returnVal += "]";
		
		return returnVal;
		
	}
	
	/**
	 * True only when the messages key exists and its section has at least one top-level key.
	 */
	public boolean loadedMessages() {
		
		boolean returnVal = false;
		if(pl.config.contains("messages")){
			
			if(pl.config.getConfigurationSection("messages").getKeys(false).size() > 0){
				
				returnVal = true;
				
			}
			
		}
		
		return returnVal;
		
	}
	
	/**
	 * The console and command blocks always pass, players need perm, and every other sender fails.
	 */
	public boolean isAdmin(CommandSender s, Permission perm) {
		
		boolean returnVal = false;
		
		if((s instanceof ConsoleCommandSender) || (s instanceof BlockCommandSender)){
			
			returnVal = true;
			
		}
		else if(s instanceof Player){
			
			if(((Player)s).hasPermission(perm)){
				
			returnVal = true;
			
			}
			
		}
		
		return returnVal;
		
	}
	
	public static String replaceSelectors(String s, Player player) {
		
		// %player% and %display% are replaced on every call; the time placeholders are checked in
		// the original s and use the server's current clock, as HH:mm and HH:mm:ss.
		String returnVal = s.replace("%player%", player.getName()).replace("%display%", player.getDisplayName());
		
		if(s.contains("%time%")) {
			
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			returnVal = returnVal.replaceAll("%time%", format.format(now));
			
		}
		if(s.contains("%time2%")) {
			
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
			returnVal = returnVal.replaceAll("%time2%", format.format(now));
			
		}
		
		return returnVal;
		
	}
	
	/**
	 * Escapes backslashes and double quotes, so that the text stays one JSON string.
	 */
	public static String escape(String s) {
		
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
		
	}
	
	/**
	 * Throws NumberFormatException for text that is not a whole number.
	 */
	public Integer I(String s) {
		
		return Integer.parseInt(s);
		
	}
	
}
