/*
 * Dialog button handler for resending a file. It clears the message input, then calls
 * sendFileStatic with the temp id, actual id, retry flag and message captured at construction. The
 * button index is not checked, so any button triggers it.
 */
package com.rensario.encchat.conversation;

import android.content.DialogInterface;

class ResendClickListener implements DialogInterface.OnClickListener {
    private final ConversationActivity_v3 activity;
    private final String tempId;
    private final String actualId;
    private final boolean isRetry;
    private final ConversationContentData message;

    ResendClickListener(ConversationActivity_v3 activity, String temp, String actual, boolean retry, ConversationContentData msg) {
        this.activity = activity;
        this.tempId = temp;
        this.actualId = actual;
        this.isRetry = retry;
        this.message = msg;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        activity.messageInput.setText(null);
        ConversationActivity_v3.sendFileStatic(activity, tempId, actualId, isRetry, message);
    }
}
