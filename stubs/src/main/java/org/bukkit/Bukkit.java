// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Server server;
	public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
