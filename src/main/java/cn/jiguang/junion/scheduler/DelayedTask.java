/*
 * Wraps a runnable so it can be stopped: each run first checks the cancelled flag, and a positive
 * period makes the task post itself again on the scheduler's executor.
 */
package cn.jiguang.junion.scheduler;

/**
 * A task handed out by DelayedTaskScheduler; cancel() stops it before its next run.
 */
public class DelayedTask implements Runnable {

    private final Runnable runnable;
    private final long periodMs;
    private volatile boolean cancelled;

    DelayedTask(Runnable runnable, long periodMs) {
        this.runnable = runnable;
        this.periodMs = periodMs;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        runnable.run();
        // A period of 0 means a single run, and a cancel() made during the run stops the repost.
        if (periodMs > 0 && !cancelled) {
            DelayedTaskScheduler.instance.executor.postDelayed(this, periodMs);
        }
    }

    public void cancel() {
        cancelled = true;
        DelayedTaskScheduler.instance.executor.cancel(this);
    }
}
