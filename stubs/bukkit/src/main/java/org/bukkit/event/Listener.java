/*
 * Stand-in for the Bukkit API, written from this plug-in's calls: the mark of an event listener.
 */
package org.bukkit.event;

public interface Listener {
}
