// Stand-in for the Bukkit API, not the real one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		final long period;
		long next;
		Task(Runnable runnable, long next, long period) { this.runnable = runnable; this.next = next; this.period = period; }
	}
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int lastId;
	private long currentTick;
	/**
	 * Runs the task after delay ticks, then every period ticks, and returns its id.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.put(++lastId, new Task(task, currentTick + delay, period));
		return lastId;
	}
	public void cancelTask(int id) { tasks.remove(id); }
	/**
	 * One server tick: runs every task that is due.
	 */
	public void tick() {
		for (int id : new ArrayList<Integer>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task != null && task.next <= currentTick) {
				task.next += task.period;
				task.runnable.run();
			}
		}
		currentTick++;
	}
}
