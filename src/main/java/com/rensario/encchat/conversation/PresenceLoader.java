/*
 * Fills a TextView with a contact's presence: "online" or a last-seen line. onPreExecute shows the
 * cached last-seen time at once. doInBackground waits, asks ChatService for a fresh value and
 * merges it into the cached contact, and onPostExecute shows the result or falls back to the
 * cached value. The activity and label are held weakly, so each step re-reads them and stops
 * quietly once either is gone.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.XmppStreamHandler;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.lang.ref.WeakReference;

class PresenceLoader extends AsyncTask<Void, Void, Long> {

    /**
     * doInBackground sleeps this many milliseconds before asking for the last-seen time.
     */
    private static final long FRESH_THRESHOLD_MS = 5000;

    private WeakReference<Activity> activityRef;
    private WeakReference<TextView> labelRef;
    private String jid;

    public PresenceLoader(Activity act, String target, TextView out) {
        this.activityRef = new WeakReference<Activity>(act);
        this.labelRef = new WeakReference<TextView>(out);
        this.jid = target;
    }

    private String lastSeenText(long lastSeen) {
        Activity act = activityRef.get();
        // Returns an empty string when the activity is gone or the time is 0, which blanks the
        // label instead of showing a date.
        return (act != null && lastSeen != 0)
                ? act.getResources().getString(R.string.last_seen)
                        + TimeStampFormatter.formatRelativeDate(lastSeen)
                : "";
    }

    private void showOnline() {
        Activity act = activityRef.get();
        if (act != null) {
            showStatus(act.getString(R.string.online));
        }
    }

    private void showStatus(String text) {
        Activity act = activityRef.get();
        TextView out = labelRef.get();
        if (act != null && out != null && text != null) {
            // The label is changed through runOnUiThread because views may only be touched on the
            // UI thread. A null text or a lost reference skips the update.
            act.runOnUiThread(new SetTextRunnable(this, out, text));
        }
    }

    private void refreshStatus() {
        Activity act = activityRef.get();
        if (act == null) return;
        // An empty or null jid skips the lookup, so the label keeps whatever it already showed.
        if (TextUtils.isEmpty(jid)) return;
        Contact contact = ContactManager.getInstance().findById(jid);
        if (contact != null) {
            showStatus(lastSeenText(contact.getLastSeen()));
        }
    }

    // Result: -2 when the activity is gone, 0 when online, otherwise the last-seen time.
    protected Long queryLastSeen(Void... ignored) {
        if (activityRef.get() == null) {
            return -2L;
        }
        // The activity is checked before and after the sleep because it may be destroyed while the
        // thread waits.
        SystemClock.sleep(FRESH_THRESHOLD_MS);
        Activity act = activityRef.get();
        if (act == null) {
            return -2L;
        }
        Context appCtx = act.getApplicationContext();
        long lastSeen = ChatService.getLastSeen(appCtx, jid);
        // On -1 a presence subscription is sent if a connection exists. The -1 is then returned,
        // which makes applyResult fall back to the cached time.
        if (lastSeen == -1) {
            XmppStreamHandler connection = ConnectionManager.getInstance(appCtx).getMessageSender();
            if (connection != null) {
                connection.sendSubscribe(jid);
            }
        } else if (lastSeen > 0) {
            // The cached contact keeps the larger time. A fresh value of 1000 against a cached
            // 1500 returns 1500, while 2000 would overwrite the cache and be returned.
            Contact contact = ContactManager.getInstance().findById(jid);
            if (contact != null) {
                if (lastSeen > contact.getLastSeen()) {
                    contact.setLastSeen(lastSeen);
                } else {
                    lastSeen = contact.getLastSeen();
                }
            }
        }
        return lastSeen;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        refreshStatus();
    }

    @Override
    protected Long doInBackground(Void... params) {
        return queryLastSeen(params);
    }

    protected void applyResult(Long lastSeen) {
        super.onPostExecute(lastSeen);
        // Negative results, -1 or -2, fall back to refreshStatus, which does nothing once the
        // activity is gone.
        if (lastSeen > 0) {
            showStatus(lastSeenText(lastSeen));
        } else if (lastSeen == 0) {
            showOnline();
        } else {
            refreshStatus();
        }
    }

    @Override
    protected void onPostExecute(Long result) {
        applyResult(result);
    }
}
