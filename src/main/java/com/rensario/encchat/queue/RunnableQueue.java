/*
 * Process-wide single-thread executor that runs any Runnable in submission order, one at a time.
 */
package com.rensario.encchat.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RunnableQueue {

    private ExecutorService executor;
    private static volatile RunnableQueue instance;


    private RunnableQueue() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static RunnableQueue getInstance() {
        // Double-checked locking: the volatile field makes the constructed instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (RunnableQueue.class) {
                if (instance == null) {
                    instance = new RunnableQueue();
                }
            }
        }
        return instance;
    }

    public void enqueue(Runnable task) {
        executor.execute(task);
    }

}
