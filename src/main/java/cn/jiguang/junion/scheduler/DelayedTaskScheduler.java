/*
 * Builds DelayedTasks and posts them on the shared TaskExecutor: schedule uses the interval as
 * both the first delay and the period, while postDelayed uses period 0, so its task runs once.
 */
package cn.jiguang.junion.scheduler;

import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.dispatch.TaskExecutor;

/**
 * Delayed and repeating tasks: schedule repeats every ms until cancelled, postDelayed runs once.
 */
public class DelayedTaskScheduler {

    public static final DelayedTaskScheduler instance = new DelayedTaskScheduler();

    final TaskExecutor executor = TaskExecutor.instance;

    public DelayedTask schedule(Dispatcher dispatcher, Runnable runnable, long ms) {
        return start(dispatcher, runnable, ms, ms);
    }

    public DelayedTask postDelayed(Dispatcher dispatcher, Runnable runnable, long ms) {
        return start(dispatcher, runnable, ms, 0);
    }

    private DelayedTask start(final Dispatcher dispatcher, final Runnable runnable, long delay, long period) {
        // For any dispatcher other than MAIN, each timed run only hands the runnable to that
        // dispatcher. The next period is then counted from the hand-off, not from the end of the
        // work.
        DelayedTask task = new DelayedTask(dispatcher == Dispatcher.MAIN ? runnable : new Runnable() {
            @Override
            public void run() {
                executor.execute(dispatcher, runnable);
            }
        }, period);
        executor.postDelayed(task, delay);
        return task;
    }
}
