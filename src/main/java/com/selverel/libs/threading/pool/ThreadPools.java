package com.selverel.libs.threading.pool;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The shared pool for background work. Threads are made as needed (some tasks wait in a loop for
 * a state change, so a fixed number could run out) and are daemons, so they never keep the process
 * alive.
 */
public final class ThreadPools {
    static ExecutorService executor;

    public static synchronized Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "background");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }
}
