/*
 * Decides what a tap on this button does. While the ForegroundService is running it shows the
 * function-disabled dialog; otherwise it opens a voice-record dialog for the current chat, or does
 * nothing.
 */
package com.rensario.encchat.conversation;

import android.os.Bundle;
import android.view.View;

import com.rensario.enc.sip.CallManager;
import com.rensario.enc.sip.ForegroundService;
import com.rensario.encchat.ui.emoji.VoiceRecordDialog;

class CallButtonClickListener implements View.OnClickListener {
    final ConversationActivity_v3 activity;

    CallButtonClickListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (CallManager.getInstance(this.activity).isServiceRunning(ForegroundService.class, this.activity)) {
            CallManager.getInstance(this.activity).showFunctionDisabledDialog(this.activity);
        } else if (!this.activity.isKsChat && !ConversationActivity_v3.isBlockedContactStatic(this.activity, this.activity.chatJid)) {
            Bundle bundle = new Bundle();
            bundle.putString("JID", this.activity.chatJid);
            VoiceRecordDialog recorder = new VoiceRecordDialog();
            recorder.setStateListener(new RecordNotifListener(this));
            recorder.setArguments(bundle);
            recorder.show(this.activity.getSupportFragmentManager(), "AudioRecordDialog");
        }
    }
}
