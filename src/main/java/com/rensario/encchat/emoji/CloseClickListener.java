/*
 * Clears the selector's choice on click, since resetSelection reports a null emoticon to
 * onEmoticonChosen.
 */
package com.rensario.encchat.emoji;

import android.view.View;

class CloseClickListener implements View.OnClickListener
{
    final EmojiSelector owner;
    CloseClickListener(EmojiSelector emojiSelector) {owner = emojiSelector;}

    public void onClick(View v)
    {
        owner.resetSelection();
    }
}
