package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Paper/Bukkit server API: tasks may be handed in from any thread, and run on the
 * thread that calls tick (the main thread) once their tick has come, in the order they came in.
 */
public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(task, 0, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    /** A delay of 0 runs on the next tick; a period of 0 runs once. */
    synchronized BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** One server tick, 50 ms on a running server. */
    public void tick() {
        List<BukkitTask> due;
        synchronized (this) {
            tick++;
            tasks.removeIf(BukkitTask::isCancelled);
            due = tasks.stream().filter(t -> t.nextTick <= tick).toList();
        }
        for (BukkitTask t : due) t.run(tick);
    }
}
