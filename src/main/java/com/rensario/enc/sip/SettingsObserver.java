/*
 * Content observer that, on each change notification delivered through the given Handler, asks
 * SipManager to refresh its playback gain. Whether self-caused changes are delivered is left to
 * the base class.
 */
package com.rensario.enc.sip;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class SettingsObserver extends ContentObserver {
    Context context;

    public SettingsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        SipManager.getInstance(this.context).updatePlaybackGain();
    }
}
