package com.rensario.encchat.conversation.history;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;

/**
 * Static holder for the queue and the single checker thread. The checker waits on lock and is
 * woken through it.
 */
public class SelfDestructManager {
    static SelfDestructQueue store;
    static Context context;
    static Object lock = new Object();
    static String TAG = "SDChecker";
    private static SelfDestructChecker checkerThread;

    /**
     * Creates and loads the queue on first use.
     */
    public static SelfDestructQueue getStore(KryptoApplication application) {
        if (store == null) {
            init(application);
        }
        return store;
    }

    public static void startChecker() {
        // Reuses the one thread: it is started if still NEW and woken if WAITING. In any other
        // state it is left to pick up new entries on its next pass.
        if (checkerThread != null) {
            Thread.State state = checkerThread.getState();
            if (state == Thread.State.NEW) {
                checkerThread.start();
            } else if (state == Thread.State.WAITING) {
                wakeChecker();
            }
        } else {
            checkerThread = new SelfDestructChecker();
            checkerThread.start();
        }
    }

    /**
     * Replaces any existing queue with a fresh one loaded from preferences.
     */
    public synchronized static void init(Context c) {
        SelfDestructManager.context = c.getApplicationContext();
        store = new SelfDestructQueue(context);
        store.load();
    }

    /**
     * Blocks the calling thread until wakeChecker notifies lock.
     */
    public static void pauseChecker() {
        synchronized (lock) {
            try {
                AppLogger.logInfo(TAG, "Paused checker thread");
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static synchronized void wakeChecker() {
        synchronized (lock) {
            // notifyAll must be called while holding lock, or it throws
            // IllegalMonitorStateException.
            lock.notifyAll();
        }
        return;
    }
}
