/*
 * Lazily created singleton with its own single-thread executor, so QueueTasks run in order. It is
 * separate from RunnableQueue's thread, so the two queues can run work at the same time.
 */
package com.rensario.encchat.queue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleThreadQueue {
    private ExecutorService executor;
    private static SingleThreadQueue instance;


    private SingleThreadQueue() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static synchronized SingleThreadQueue getInstance() {
        if (instance == null) {
            instance = new SingleThreadQueue();
        }
        return instance;
    }

    public void enqueue(QueueTask task) {
        executor.execute(task);
    }
}
