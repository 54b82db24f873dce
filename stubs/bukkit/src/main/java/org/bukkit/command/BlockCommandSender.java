/*
 * Stand-in for the Bukkit API, written from this plug-in's calls: a command block.
 */
package org.bukkit.command;

public interface BlockCommandSender extends CommandSender {
}
