/*
 * Text watcher for the message input that swaps the send and voice buttons and reports typing.
 * Blank input shows the voice button. Otherwise the send button shows, and the SMS label and the
 * static mediaSendRetry flag are set only when the network is down and the activity is in SMS
 * mode. Each edit may also start a thread that sends a throttled typing notice.
 */
package com.rensario.encchat.conversation;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;

class InputTextWatcher implements TextWatcher {
    final ConversationActivity_v3 activity;

    InputTextWatcher(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        try {
            String text = this.activity.messageInput.getText().toString().trim();
            if (text.length() <= 0 || text.replaceAll("\\s", "").length() <= 0) {
                this.activity.sendButton.setVisibility(View.GONE);
                this.activity.voiceButton.setVisibility(View.VISIBLE);
            } else {
                // Example: offline with isSmsMode false still takes this branch and shows the
                // normal send label.
                if (ChatService.isNetworkConnected(this.activity.context) || !this.activity.isSmsMode) {
                    ConversationActivity_v3.mediaSendRetry = false;
                    this.activity.sendButton.setText(this.activity.getResources().getString(R.string.dialog_send));
                } else {
                    ConversationActivity_v3.mediaSendRetry = true;
                    this.activity.sendButton.setText(this.activity.getResources().getString(R.string.ok_text_sms));
                }
                this.activity.sendButton.setVisibility(View.VISIBLE);
                this.activity.voiceButton.setVisibility(View.GONE);
            }
            // The activity's textWatcher is detached while the typing thread is started and is
            // attached again afterwards.
            this.activity.messageInput.removeTextChangedListener(this.activity.textWatcher);
            // No typing notice goes out without a contact, or when that contact has typing
            // notifications disabled.
            if (this.activity.contact != null && !this.activity.contact.isTypingNotificationDisabled()) {
                // One thread per edit; TypingUpdateRunnable lets at most one update through every
                // 2 seconds.
                Thread thread = new Thread(new TypingUpdateRunnable(this, arg0));
                thread.start();
            }
            this.activity.messageInput.addTextChangedListener(this.activity.textWatcher);
        } catch (Exception ex) {
            AppLogger.logError("ConversationActivity_v3", "afterTextChanged: " + ex);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }
}
