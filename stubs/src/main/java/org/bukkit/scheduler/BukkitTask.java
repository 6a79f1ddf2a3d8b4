// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

/**
 * Unlike Bukkit's interface, a class whose runIfDue reschedules repeats and cancels one-shots.
 */
public class BukkitTask {
    private final Runnable task;
    private final long period;
    private long due;
    private boolean cancelled;

    public BukkitTask(Runnable task, long due, long period) { this.task = task; this.due = due; this.period = period; }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }

    public void runIfDue(long tick) {
        if (cancelled || due > tick) return;
        if (period > 0) due += period; else cancelled = true;
        task.run();
    }
}
