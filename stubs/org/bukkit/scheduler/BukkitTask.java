package org.bukkit.scheduler;

/** Stand-in for the Paper/Bukkit server API: a task handed to the scheduler. */
public final class BukkitTask {

    private final Runnable task;
    private final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Runnable task, long nextTick, long period) {
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    /** A one-off task is done once it has run; a timer waits for its next period. */
    void run(long tick) {
        if (cancelled) return;
        if (period > 0) nextTick = tick + period;
        else cancelled = true;
        task.run();
    }
}
