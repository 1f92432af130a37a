package com.telvano.contactcard.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the app's two thread pools: a short pool for quick background work (database, files,
 * small requests) and a long pool for long-running work. Each pool is created on first use and
 * then shared.
 */
public class ThreadManager {

    private static ThreadManager instance = new ThreadManager();

    private ThreadPoolProxy shortPool;
    private ThreadPoolProxy longPool;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return instance;
    }

    public synchronized ThreadPoolProxy createShortPool() {
        if (shortPool == null) {
            shortPool = new ThreadPoolProxy(3, 3, 5000L);
        }
        return shortPool;
    }

    public synchronized ThreadPoolProxy createLongPool() {
        if (longPool == null) {
            longPool = new ThreadPoolProxy(5, 5, 5000L);
        }
        return longPool;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor pool;
        private int corePoolSize;
        private int maximumPoolSize;
        private long keepAliveTime;

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        public synchronized void execute(Runnable run) {
            if (run == null) {
                return;
            }
            if (pool == null || pool.isShutdown()) {
                pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            }
            pool.execute(run);
        }

        /** Removes a task that is still waiting in the queue; a running task is not stopped. */
        public synchronized void cancel(Runnable run) {
            if (pool != null && !pool.isShutdown() && !pool.isTerminated()) {
                pool.getQueue().remove(run);
            }
        }
    }
}
