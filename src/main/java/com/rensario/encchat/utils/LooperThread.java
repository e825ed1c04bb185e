/*
 * A named thread that starts itself on construction and runs an Android Looper, so posted work
 * executes in order on that one thread. run() creates the Handler on the new thread and publishes
 * it under the lock with notify. Callers that arrive before the handler exists wait on the same
 * lock once, then post or remove work through the handler.
 */
package com.rensario.encchat.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperThread extends Thread {

    /**
     * Volatile so callers on other threads see the handler as soon as run() assigns it, without
     * taking the lock.
     */
    public volatile Handler handler = null;
    private final Object lock = new Object();

    public LooperThread(String name) {
        setName(name);
        // Starting here lets callers post work right after construction; they wait only until
        // run() has created the handler.
        start();
    }

    /**
     * Waits at most once for the handler; a timeOffset of 0 or less sends the message right away,
     * otherwise it is delayed by that many milliseconds.
     */
    private void enqueue(Message message, int timeOffset) {
        if (handler == null) {
            try {
                synchronized (lock) {
                    lock.wait();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (handler != null) {
            if (timeOffset <= 0) {
                handler.sendMessage(message);
            } else {
                handler.sendMessageDelayed(message, timeOffset);
            }
        }
    }

    /**
     * Never waits: if the handler does not exist yet, there is nothing queued and the call does
     * nothing. A null token removes every pending callback and message.
     */
    public void removeAll() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The null check is repeated inside the lock, so a caller does not wait when run() set the
     * handler between the two checks. If the handler is still null after waking, the removal is
     * skipped.
     */
    public void removeCallbacks(Runnable runnable) {
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    try {
                        lock.wait();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Uses the same wait-for-handler pattern as removeCallbacks. A delay of 0 or less posts for
     * immediate execution.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        if (handler == null) {
            synchronized (lock) {
                if (handler == null) {
                    try {
                        lock.wait();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (handler != null) {
            if (delayMillis <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delayMillis);
            }
        }
    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void run() {
        // Looper.prepare must come before new Handler(), because the no-argument Handler attaches
        // to the current thread's Looper.
        Looper.prepare();
        synchronized (lock) {
            handler = new Handler();
            // Called inside the lock so it wakes a caller blocked in lock.wait() only after the
            // handler has been assigned.
            lock.notify();
        }
        // Blocks for the rest of the thread's life, processing queued messages.
        Looper.loop();
    }
}
