// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public enum ChatColor {
	BOLD;
	public String toString() { return "\u00a7l"; }
}
