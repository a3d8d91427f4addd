/*
 * Routes work either to a handler on the main looper or to one cached thread pool, through a
 * single shared instance. The static execute is shorthand for the IO choice.
 */
package cn.jiguang.junion.dispatch;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.jiguang.junion.common.executor.Dispatcher;

/**
 * Runs a task on the main thread or on a background pool.
 */
public class TaskExecutor {

    public static final TaskExecutor instance = new TaskExecutor();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** A background job. */
    public static void execute(Runnable runnable) {
        instance.execute(Dispatcher.IO, runnable);
    }

    /**
     * Any dispatcher other than MAIN, not only IO, goes to the pool.
     */
    public void execute(Dispatcher dispatcher, Runnable runnable) {
        if (dispatcher == Dispatcher.MAIN) {
            main.post(runnable);
        } else {
            pool.execute(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delayMs) {
        main.postDelayed(runnable, delayMs);
    }

    /**
     * Removes only pending main-thread posts of this exact runnable; a task already handed to the
     * pool can't be cancelled here.
     */
    public void cancel(Runnable runnable) {
        main.removeCallbacks(runnable);
    }
}
