/*
 * Holds the process-wide self-destruct state as statics: the queue, the application context, the
 * lock the checker waits on, and the single checker thread. getStore builds and loads the queue on
 * first use. startChecker starts or wakes the thread, and wakeChecker notifies every waiter on the
 * lock.
 */
package com.rensario.encchat.conversation.history;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.KryptoApplication;

public class SelfDestructManager {
    static SelfDestructQueue store;
    static Context context;
    static Object lock = new Object();
    static String TAG = "SDChecker";
    private static SelfDestructChecker checkerThread;
    private static boolean wakePending;

    public static SelfDestructQueue getStore(KryptoApplication application) {
        if (store == null) {
            init(application);
        }
        return store;
    }

    public static void startChecker() {
        // Reuses the one thread: it is started if still NEW and otherwise woken, so that a
        // pause it is about to enter returns at once and new entries are picked up.
        if (checkerThread != null) {
            Thread.State state = checkerThread.getState();
            if (state == Thread.State.NEW) {
                checkerThread.start();
            } else {
                wakeChecker();
            }
        } else {
            checkerThread = new SelfDestructChecker();
            checkerThread.start();
        }
    }

    public synchronized static void init(Context c) {
        // The application context is kept, so this static field does not hold on to an activity.
        SelfDestructManager.context = c.getApplicationContext();
        store = new SelfDestructQueue(context);
        store.load();
    }

    public static void pauseChecker() {
        synchronized (lock) {
            try {
                AppLogger.logInfo(TAG, "Paused checker thread");
                // A wake that arrived before this call makes it return without waiting; the flag
                // is then cleared.
                if (!wakePending) {
                    lock.wait();
                }
                wakePending = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static synchronized void wakeChecker() {
        synchronized (lock) {
            wakePending = true;
            // notifyAll releases both the checker thread and any pauseChecker caller waiting on
            // the lock.
            lock.notifyAll();
        }
        return;
    }
}
