package com.rensario.encchat.conversation;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.emoji.RecordStateListener;

class RecordNotifListener implements RecordStateListener {
    final CallButtonClickListener owner;

    RecordNotifListener(CallButtonClickListener emailsyncdialog) {
        owner = emailsyncdialog;
    }

    /**
     * Maps recording states to the notice: 0 shows the pause text, 1 hides it, and 2 shows the
     * cancel text and hides it after 3000 ms. Other values leave the notice unchanged.
     */
    public void onStateChanged(int i) {
        switch (i) {
        default:
            return;

        case 0: // '\0'
            owner.activity.recordingNotice.setText(R.string.record_notif_pause);
            // 0 is View.VISIBLE and 8 is View.GONE.
            owner.activity.recordingNotice.setVisibility(0);
            return;

        case 1: // '\001'
            owner.activity.recordingNotice.setVisibility(8);
            return;

        case 2: // '\002'
            owner.activity.recordingNotice.setText(R.string.record_notif_cancel);
            owner.activity.recordingNotice.setVisibility(0);
            owner.activity.recordingNotice.postDelayed(new HideIndicatorRunnable(this), 3000L);
            return;
        }
    }
}
