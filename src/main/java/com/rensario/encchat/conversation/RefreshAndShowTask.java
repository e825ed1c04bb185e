/*
 * Asks the adapter to refresh through notifyOnUiThread, then plays alert 42 with a new SoundUtil
 * built on the activity.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.SoundUtil;

class RefreshAndShowTask implements Runnable {
    private final ConversationActivity_v3 activity;

    RefreshAndShowTask(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public void run() {
        activity.messageAdapter.notifyOnUiThread(activity);
        final SoundUtil soundUtil = new SoundUtil(activity);
        soundUtil.playAlert(42);
    }
}
