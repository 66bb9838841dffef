package com.wellevik;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ThreadPool is a class which hold a single instance of
 * ExecutorService fixed within a limited size.
 */

public class ThreadPool {

    /**
     * One pool of six threads is shared by the whole library.
     */
    private static final int THREAD_COUNT = 6;
    private static ExecutorService sExecutorService;

    private ThreadPool() {
        super();
    }

    /**
     * Get an ExecutorService for the library.
     * 
     * @return The existing executor service or newly created
     *         if it is not existing. 
     */
    public static synchronized ExecutorService getExecutorService()
    {
        // Created lazily. The synchronized method gives every caller the same instance.
        if (sExecutorService == null)
            sExecutorService = Executors.newFixedThreadPool(THREAD_COUNT);
        return sExecutorService;
    }

    public static synchronized void terminateAll()
    {
        // Terminating all threads.
        if (sExecutorService != null) {
            // shutdownNow interrupts running work and drops queued tasks. Clearing the field lets
            // the next call build a fresh pool.
            sExecutorService.shutdownNow();
            sExecutorService = null;
        }
    }
}
