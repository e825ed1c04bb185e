/*
 * Only plays alert 42 through a new SoundUtil created on the activity each run, with no other
 * effect.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.SoundUtil;

class ShowDialogTask implements Runnable {
    private final ConversationActivity_v3 activity;

    ShowDialogTask(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public void run() {
        final SoundUtil soundUtil = new SoundUtil(activity);
        soundUtil.playAlert(42);
    }
}
