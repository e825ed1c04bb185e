package com.rensario.encchat.conversation;

import android.view.View;

import com.rensario.encchat.ui.emoji.EmojiDialogFragment;

/**
 * The input bar's emoticon button: opens the emoticon picker, which hands the chosen emoticon to
 * the chat screen's onResult.
 */
class EmoticonButtonListener implements View.OnClickListener {

    final ConversationActivity_v3 activity;

    EmoticonButtonListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EmojiDialogFragment picker = new EmojiDialogFragment();
        picker.setController(activity);
        picker.show(activity.getSupportFragmentManager(), "EmojiDialogFragment");
    }
}
