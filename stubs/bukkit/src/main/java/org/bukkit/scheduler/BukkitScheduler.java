/*
 * Stand-in for the Bukkit API, written from this plug-in's calls: the sync tasks, which run on the
 * server's main thread as it ticks.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final List<long[]> times = new ArrayList<long[]>();
	private final List<Runnable> tasks = new ArrayList<Runnable>();
	private long currentTick = 0;

	/**
	 * The task runs first after delay ticks, then every period ticks. Returns the task's id.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		times.add(new long[] { currentTick + delay, Math.max(period, 1) });
		tasks.add(task);
		return tasks.size();
	}

	/**
	 * Called by the server once a tick. A task that throws is printed and runs again on time.
	 */
	public void tick() {
		for (int i = 0; i < tasks.size(); i++) {
			long[] time = times.get(i);
			if (time[0] > currentTick) continue;
			time[0] += time[1];
			try {
				tasks.get(i).run();
			} catch (RuntimeException e) {
				System.out.println("Task #" + (i + 1) + " generated an exception");
				e.printStackTrace(System.out);
			}
		}
		currentTick++;
	}
}
