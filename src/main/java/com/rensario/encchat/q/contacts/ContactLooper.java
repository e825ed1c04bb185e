package com.rensario.encchat.q.contacts;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class ContactLooper {
    static final String TAG = ContactLooper.class.getSimpleName();
    private static final long INITIAL_DELAY = 600000; // 10 mins initial delay
    private static final long SYNC_INTERVAL = 86400000;// 24 hr, interval to check for sync
    Context context;
    AppPreferences preferences;
    /**
     * Static, so every instance shares it: each construction replaces it, and stopLooper cancels
     * only the task of the latest looper.
     */
    private static TimerTask timerTask;

    public ContactLooper(Context context) {
        super();
        this.context = context;
        this.preferences = AppPreferences.initInstance(context);
        try {
            timerTask = new ContactLooperTask(this);
            Timer instance = new Timer();
            // The first run is 10 minutes after construction, then one every 24 hours. The task
            // itself decides on each run whether a sync is due.
            instance.scheduleAtFixedRate(timerTask, ContactLooper.INITIAL_DELAY, ContactLooper.SYNC_INTERVAL);
        } catch (Exception e2) {
            AppLogger.logError(TAG, "");
        }
    }

    public void stopLooper() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * run contact sync task
     */
    public void startSync() {
        // The sync is handed to the main thread (its ContactProcessor is an Activity, which needs
        // a looper), so it does not hold up the timer thread; the sync itself runs in the pool.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new ContactLooperWorker(this));
    }

}
