/*
 * Updates the recording notice on the activity held by the owning CallButtonClickListener whenever
 * the recorder reports a new state.
 */
package com.rensario.encchat.conversation;

import android.view.View;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.emoji.RecordStateListener;

class RecordNotifListener implements RecordStateListener {
    final CallButtonClickListener owner;

    RecordNotifListener(CallButtonClickListener listener) {
        owner = listener;
    }

    public void onStateChanged(int i) {
        // State 0 shows the pause text and 1 hides the notice. State 2 shows the cancel text and
        // hides it again after 3 seconds through HideIndicatorRunnable. Other states are ignored.
        switch (i) {
        default:
            return;

        case 0:
            owner.activity.recordingNotice.setText(R.string.record_notif_pause);
            owner.activity.recordingNotice.setVisibility(View.VISIBLE);
            return;

        case 1:
            owner.activity.recordingNotice.setVisibility(View.GONE);
            return;

        case 2:
            owner.activity.recordingNotice.setText(R.string.record_notif_cancel);
            owner.activity.recordingNotice.setVisibility(View.VISIBLE);
            owner.activity.recordingNotice.postDelayed(new HideIndicatorRunnable(this), 3000L);
            return;
        }
    }
}
