/*
 * Stand-in for the Bukkit API, written from this plug-in's calls: the colours it names, whose text
 * is their § code.
 */
package org.bukkit;

public enum ChatColor {

	YELLOW('e'), GRAY('7');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
