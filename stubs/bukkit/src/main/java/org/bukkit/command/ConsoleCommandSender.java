/*
 * Stand-in for the Bukkit API, written from this plug-in's calls: the server's console.
 */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
