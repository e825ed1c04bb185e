/*
 * On each content change notification, asks the SipManager for the stored context to update
 * playback gain; the Handler given to ContentObserver decides which thread runs onChange.
 */
package app.sync;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.rensario.enc.sip.SipManager;

public class SyncObserver extends ContentObserver  {

    Context context = null;

    public SyncObserver(Context context,Handler handler) {
        super(handler);
        this.context = context;
    }

    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        SipManager.getInstance(context).updatePlaybackGain();
    }
}
