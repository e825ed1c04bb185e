/*
 * When the ringback player finishes, schedules the manager's stop task one second later, through a
 * Handler bound to the looper of the thread that receives the completion callback.
 */
package com.rensario.enc.sip;

import android.media.MediaPlayer;
import android.os.Handler;

/* Completion listener for ring back tone.  */
class RingbackCompletionListener implements MediaPlayer.OnCompletionListener {

    final SipManager manager;

    RingbackCompletionListener(SipManager linphoneManager) {
        super();
        this.manager = linphoneManager;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        new Handler().postDelayed(this.manager.stopRingbackTask, 1000);
    }
}
