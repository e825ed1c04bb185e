/*
 * Runnable that makes the network quality label and its status text visible on the outgoing-call
 * screen.
 */
package com.rensario.enc.sip;

import android.view.View;

class ShowCallViewsTask implements Runnable {
    final OutGoingCallActivity activity;

    ShowCallViewsTask(OutGoingCallActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.networkQualityText.setVisibility(View.VISIBLE);
        this.activity.networkQualityStatusText.setVisibility(View.VISIBLE);
    }
}
