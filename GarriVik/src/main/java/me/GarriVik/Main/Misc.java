/*
 * Helpers for text and permissions. They convert colour codes, split &-formatted text into JSON
 * text components with hover and click events, wrap such components into one array, fill player
 * and time placeholders, and check admin rights. toJSON calls replaceSelectors and colorCharToText
 * for every part it builds. The Main passed to the constructor is kept in a static field, which
 * loadedMessages reads.
 */
package me.GarriVik.Main;

import static me.GarriVik.SuperBroadcast.Misc.escape;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;

public class Misc {
	
	public Misc(Main instance){
		pl = instance;
	}

	static Main pl;
	
	public String parseColors(String s){
		// Every & becomes §, including an & that is not followed by a code character.
		return s.replace("&", "§");
	}
	
	public String toJSON(String s, String hover_text, String click_text, Player player){
		String returnVal = "";
		ArrayList<String> formatovanie = new ArrayList<String>();
		// split on '&': the first character of each part is its format code, the rest is text
		String[] split = s.split("&");
		ArrayList<String> text_casti = new ArrayList<String>();
		int len = split.length;
		// Empty parts are skipped, so a leading & or two & in a row add nothing. Text before the
		// first & gets no code. Example: "&aHi &lthere" splits to ["", "aHi ", "lthere"], giving
		// codes [a, l] and texts ["Hi ", "there"].
		for(int i = 0; i < len; i++){
			if(split[i].length() > 0){
				if(i == 0){
					if(s.indexOf("&") == 0){
						formatovanie.add(split[i].substring(0, 1)); 
						text_casti.add(split[i].substring(1));
					}else{
						formatovanie.add(""); 
						text_casti.add(split[i]);
					}
				}else{
					formatovanie.add(split[i].substring(0, 1)); 
					text_casti.add(split[i].substring(1));
				}
			}
		}
		// Styles and colour carry over from one part to the next until an r code clears them all.
		boolean bold = false;
		boolean italic = false;
		boolean striketrough = false;
		boolean underlined = false;
		boolean obfuscated = false;
		String color = "";
		int len1 = text_casti.size();
		for(int i = 0; i < len1; i++){
			String cast = text_casti.get(i);
			cast = replaceSelectors(cast, player);
			String format = formatovanie.get(i);
			String doplnky = "";
			if(colorCharToText(format).equals("bold")){ bold = true; format = ""; }
			else if(colorCharToText(format).equals("italic")){ italic = true; format = ""; }
			else if(colorCharToText(format).equals("striketrough")){ striketrough = true; format = ""; }
			else if(colorCharToText(format).equals("underlined")){ underlined = true; format = ""; }
			else if(colorCharToText(format).equals("obfuscated")){ obfuscated = true; format = ""; }
			else if(colorCharToText(format).equals("reset")){ bold = false; italic = false; striketrough = false; underlined = false; obfuscated = false; color = ""; format = ""; }
			if(bold){ doplnky += ",bold:true"; }
			if(italic){ doplnky += ",italic:true"; }
			if(striketrough){ doplnky += ",strikethrough:true"; }
			if(underlined){ doplnky += ",underlined:true"; }
			if(obfuscated){ doplnky += ",obfuscated:true"; }
			if(colorCharToText(format).equals("reset")){ format = ""; }
			// In the example above, part one yields {text:"Hi ",color:"green"}. Part two keeps
			// green and adds ,bold:true, because a style code empties format before this test.
			if(format.length() > 0){ color = ",color:\"" + colorCharToText(format) + "\""; }
			// The hover and click events are repeated on every part, not just on the first one.
			String hover = hover_text.length() > 0 ? ",hoverEvent:{action:\"show_text\",value:{text:\"" + escape(parseColors(hover_text)) + "\"}}" : "";
			String click = "";
			// click_text has the form action:value, and only the text after the first colon
			// becomes the value. For example, "run_command:/spawn" gives action run_command and
			// value "/spawn", and any later colons stay in the value.
			String[] click_split = click_text.split(":");
			if(click_split.length > 1){
				String action = click_split[0];
				if(action.equals("run_command") || action.equals("suggest_command") || action.equals("open_url")){
					click = ",clickEvent:{action:\"" + action + "\",value:\"" + escape(click_text.substring(action.length() +1)) + "\"}";
				}
			}
			returnVal += "{text:\"" + escape(cast) + "\"" + color + doplnky + hover + click + "}" + (i < len1-1 ? "," : "");
		}
		return returnVal;
	}
	
	/**
	 * Matching ignores case, so "A" also gives green. Any other input returns an empty string.
	 */
	public String colorCharToText(String s){
		String returnVal = "";
		if(s.equalsIgnoreCase("0")){ returnVal = "black"; }
		else if(s.equalsIgnoreCase("1")){ returnVal = "dark_blue"; }
		else if(s.equalsIgnoreCase("2")){ returnVal = "dark_green"; }
		else if(s.equalsIgnoreCase("3")){ returnVal = "dark_aqua"; }
		else if(s.equalsIgnoreCase("4")){ returnVal = "dark_red"; }
		else if(s.equalsIgnoreCase("5")){ returnVal = "dark_purple"; }
		else if(s.equalsIgnoreCase("6")){ returnVal = "gold"; }
		else if(s.equalsIgnoreCase("7")){ returnVal = "gray"; }
		else if(s.equalsIgnoreCase("8")){ returnVal = "dark_gray"; }
		else if(s.equalsIgnoreCase("9")){ returnVal = "blue"; }
		else if(s.equalsIgnoreCase("a")){ returnVal = "green"; }
		else if(s.equalsIgnoreCase("b")){ returnVal = "aqua"; }
		else if(s.equalsIgnoreCase("c")){ returnVal = "red"; }
		else if(s.equalsIgnoreCase("d")){ returnVal = "light_purple"; }
		else if(s.equalsIgnoreCase("e")){ returnVal = "yellow"; }
		else if(s.equalsIgnoreCase("f")){ returnVal = "white"; }
		else if(s.equalsIgnoreCase("l")){ returnVal = "bold"; }
		else if(s.equalsIgnoreCase("o")){ returnVal = "italic"; }
		else if(s.equalsIgnoreCase("m")){ returnVal = "striketrough"; }
		else if(s.equalsIgnoreCase("n")){ returnVal = "underlined"; }
		else if(s.equalsIgnoreCase("k")){ returnVal = "obfuscated"; }
		else if(s.equalsIgnoreCase("r")){ returnVal = "reset"; }
		return returnVal;
	}
	
	public String joinMessages(String... s){
		// The array opens with an empty string element before the given components. For example,
		// joinMessages("{a}", "{b}") returns ["",{a},{b}].
		String returnVal = "[\"\",";
		for(int i=0; i < s.length; i++){
			returnVal += i == 0 ? s[i] : "," + s[i];
		}
		return returnVal + "]";
	}
	
	public boolean loadedMessages(){
		boolean returnVal = false;
		// True only when a messages section exists and has at least one direct key.
		if(pl.getConfig().contains("messages")){
			if(pl.getConfig().getConfigurationSection("messages").getKeys(false).size() > 0){
				returnVal = true;
			}
		}
		return returnVal;
	}
	
	public boolean isAdmin(CommandSender s,Permission perm){
		boolean returnVal = false;
		// Console senders and command blocks always pass. A player needs the permission, and any
		// other kind of sender is refused.
		if((s instanceof ConsoleCommandSender) || (s instanceof BlockCommandSender)){
			returnVal = true;
		} else if(s instanceof Player) {
			if (((Player) s).hasPermission(perm)) {
				returnVal = true;
			}
		}
		return returnVal;
	}
	
	public static String replaceSelectors(String s, Player player){
		String returnVal = "";
		returnVal = s.replace("%player%", player.getName());
		returnVal = returnVal.replace("%display%", player.getDisplayName());
		// The time checks test the original s. %time% never matches inside %time2%, because the
		// character after %time there is 2, not %. Example: at 14:05:09, %time% becomes 14:05 and
		// %time2% becomes 14:05:09.
		if(s.contains("%time%")){ 
			Date now = new Date();
	    	SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	    	returnVal = returnVal.replaceAll("%time%",  format.format(now)); 
		}
		if(s.contains("%time2%")){
			Date now = new Date();
	    	SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	    	returnVal = returnVal.replaceAll("%time2%",  format.format(now)); 
		}
		return returnVal;
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException when s is not a plain integer.
	 */
	public Integer I(String s){
		return Integer.parseInt(s);
	}
}
