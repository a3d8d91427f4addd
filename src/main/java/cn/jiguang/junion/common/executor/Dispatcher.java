package cn.jiguang.junion.common.executor;

/**
 * Where a task runs: on the main thread or on the background pool.
 */
public enum Dispatcher {
    MAIN,
    IO
}
