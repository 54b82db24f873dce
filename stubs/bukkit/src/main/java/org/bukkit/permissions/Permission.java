/*
 * Stand-in for the Bukkit API, written from this plug-in's calls: a permission, whose default is
 * op, so that ops hold it.
 */
package org.bukkit.permissions;

public class Permission {

	private final String name;

	public Permission(String name) {
		this.name = name;
	}
}
