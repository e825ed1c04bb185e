/*
 * Background thread that deletes self-destructing messages once their time runs out. Each pass
 * walks the shared queue in SelfDestructManager.store and splits every entry's time string on '#'.
 * It then compares the current wall-clock time with the window that string encodes. For expired
 * entries it deletes the content through SelfDestructHelper and drops the entry from the queue.
 * Between passes it sleeps 2 seconds, and while the queue is empty it waits on
 * SelfDestructManager.lock until SelfDestructManager wakes it.
 */
package com.rensario.encchat.conversation.history;

import android.os.SystemClock;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class SelfDestructChecker extends Thread {
    /**
     * Deletes messages that have expired
     */
    private void checkExpired() {
        // Iterating a ConcurrentLinkedQueue is weakly consistent, so entries may be added or
        // removed during this loop without a ConcurrentModificationException.
        for (SelfDestructMessage msg : SelfDestructManager.store.getQueue()) {
            // format: "<seconds>#<yyyy-MM-dd HH:mm:ss>#<yyyy-MM-dd HH:mm:ss>"
            String timeStamp = msg.getTime().split("#")[0];
            String end = null;
            String send_time = null;
            String delete_time = null;
            try {
                // With no '#', split yields the whole string as its only part. The three parts
                // then stay null, and the entry is skipped on every pass without being removed.
                if (msg.getTime().contains("#")) {
                    delete_time = msg.getTime().split("#")[0];
                    send_time = msg.getTime().split("#")[1];
                    end = msg.getTime().split("#")[2];
                }
            } catch (IndexOutOfBoundsException e) {
                AppLogger.logDebug(SelfDestructManager.TAG, e.toString());
                continue;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", TimeStampFormatter.LOCALE_US);
            // Now is formatted and parsed back below, so it is compared at whole-second precision,
            // like the stored times.
            String currentDateandTime = dateFormat.format(new Date());

            if (send_time != null && delete_time != null && end != null) {
                Date date_sent = null;
                Date date_delete = null;
                Long date_CloseRuntime = null;
                Long date_nowRuntime = null;
                Date date_now = null;

                try {
                    date_delete = dateFormat.parse(end);

                    // Time to destruct (local)
                    date_CloseRuntime = Long.parseLong(timeStamp) * 1000
                            + SystemClock.elapsedRealtime();

                    // Current elapsed time(since boot), including sleep(deep)
                    date_nowRuntime = SystemClock.elapsedRealtime();

                    date_sent = dateFormat.parse(send_time);

                    date_now = dateFormat.parse(currentDateandTime);
                } catch (ParseException e1) {
                    AppLogger.logInfo(SelfDestructManager.TAG, "Error: " + e1.toString());
                }

                // date_delete is parsed first. If that parse fails, the later values stay null and
                // this branch still bails, leaving the entry for the next pass.
                // The time is "<seconds>#<expiry>#<time the timer was set>", so date_sent holds the
                // expiry and date_delete the start: the message lives while start <= now <= expiry.
                if (date_sent == null || date_CloseRuntime == null || date_now == null || date_sent == null || date_nowRuntime == null) {
                    // Bail
                } else if (!date_now.after(date_sent) && !date_now.before(date_delete)
                        && date_CloseRuntime > date_nowRuntime
                        ) {
                    // Not expired yet
                } else {
                    AppLogger.logInfo(SelfDestructManager.TAG, "Deleted ... " + msg);
                    // delete returns false only when SelfDestructManager.context is null; the
                    // entry then stays and is retried on the next pass.
                    if (SelfDestructHelper.delete(SelfDestructManager.context, msg)) {
                        SelfDestructManager.store.remove(msg);
                    }
                }
            }
        }

    }

    @Override
    public void run() {
        while (true) {
            AppLogger.logInfo(SelfDestructManager.TAG, "Execute check...");
            checkExpired();

            // The empty check and the wait share the lock that wakeChecker notifies on.
            synchronized (SelfDestructManager.lock) {
                if (SelfDestructManager.store.size() == 0) {
                    try {
                        AppLogger.logInfo(SelfDestructManager.TAG, "Paused checker thread");
                        SelfDestructManager.lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // Expiry is therefore noticed up to about 2 seconds late.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
        }
    }

    @Override
    public synchronized void start() {
        super.start();
        AppLogger.logInfo(SelfDestructManager.TAG, "Starting SDChecker thread");
    }
}
