/*
 * Runnable that sets the activity's subtitle to the online string; it touches a view, so it must
 * run on the UI thread.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.R;

class SetOnlineStatusRunnable implements Runnable {

    final ConversationActivity_v3 activity;

    SetOnlineStatusRunnable(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.subtitleView.setText(R.string.online);
    }
}
