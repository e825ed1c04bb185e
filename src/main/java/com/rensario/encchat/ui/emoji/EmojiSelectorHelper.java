/*
 * Forwards each emoticon chosen in the base EmojiSelector to the owner fragment's listener, which
 * must be non-null by then.
 */
package com.rensario.encchat.ui.emoji;

import android.app.Activity;
import android.view.View;

import com.rensario.encchat.emoji.EmojiSelector;

class EmojiSelectorHelper extends EmojiSelector {
    final EmojiFragment owner;

    EmojiSelectorHelper(EmojiFragment owner, Activity activity, View view) {
        super(activity, view);
        this.owner = owner;
    }

    @Override
    public void onEmoticonChosen(String content) {
        this.owner.listener.onTextSelected(content);
    }
}
