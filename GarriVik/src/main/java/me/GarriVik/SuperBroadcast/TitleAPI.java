/*
 * Shows a player a title and a subtitle, through the server's vanilla title command dispatched as
 * the console, as Tasks sends chat lines through tellraw. The & codes become § codes, and the
 * placeholders are filled in for the player, as in chat lines.
 */
package me.GarriVik.SuperBroadcast;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class TitleAPI {
	
	public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
		command("title " + player.getName() + " times " + fadeIn + " " + stay + " " + fadeOut);
		command("title " + player.getName() + " subtitle " + toJSON(Misc.replaceSelectors(subtitle, player)));
		command("title " + player.getName() + " title " + toJSON(Misc.replaceSelectors(title, player)));
	}
	
	public static void sendFullTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
		sendTitle(player, fadeIn, stay, fadeOut, title, subtitle);
	}
	
	private static void command(String command) {
		Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command);
	}
	
	private static String toJSON(String text) {
		return "{\"text\":\"" + Misc.escape(text.replace("&", "§")) + "\"}";
	}
}
