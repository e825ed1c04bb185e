/*
 * Looks up a contact's identity key on a worker thread and reports the result with a toast posted
 * to the UI thread. The lookup uses the application context, so it does not need the activity. The
 * toast appears only if the weak reference still yields the activity. A null key means failure and
 * the value "SMS" means success. Any other key counts as success only while the network is
 * connected.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.content.Context;

import com.rensario.friend.exchange.IdentityExchangeManager;

import java.lang.ref.WeakReference;

import enc.dallas.kryptonemail.files.NetworkChecker;

class AddContactRunnable implements Runnable {
    // A weak reference lets the activity be garbage
    // collected when it is recreated due to a
    // configuration change.
    private WeakReference<Activity> activityRef;
    private String contactJid;
    private String contactName;
    // application context stays usable if the activity is destroyed
    private Context appContext;

    public AddContactRunnable(Activity a, String contactJid, String contactName) {
        activityRef = new WeakReference<Activity>(a);
        appContext = a.getApplicationContext();
        this.contactJid = contactJid;
        this.contactName = contactName;
    }

    /**
     * Toasts must be shown on the UI thread, so the message is wrapped in a ToastRunnable and
     * handed to runOnUiThread.
     */
    private void postToast(Activity activity, String message) {
        if (activity != null)
            activity.runOnUiThread(new ToastRunnable(this, activity, message));
    }

    @Override
    public void run() {
        IdentityExchangeManager manager = new IdentityExchangeManager(appContext);
        String key = manager.getIdentityKey(contactJid, "");
        // get current activity from WeakReference
        Activity activity = activityRef.get();
        if (activity != null) {
            if (key == null)
                postToast(activity, activity.getString(R.string.add_contact_error) + " " + contactName);
            else if (key.equals("SMS"))
                postToast(activity, activity.getString(R.string.request_contacts_addFriend_successful));
            else {
                // With a real key and no connection, no toast is shown at all.
                Boolean online = Boolean.valueOf(new NetworkChecker(activity.getApplicationContext()).isConnected());
                if (online)
                    postToast(activity, activity.getString(R.string.request_contacts_addFriend_successful));
            }
        }
    }
}
