/*
 * Only plays alert 42 through a new SoundUtil built on the activity, each time it runs; it changes
 * nothing else.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.SoundUtil;

class ShowDialogRetryTask implements Runnable {
    private final ConversationActivity_v3 activity;

    ShowDialogRetryTask(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public void run() {
        final SoundUtil soundUtil = new SoundUtil(activity);
        soundUtil.playAlert(42);
    }
}
