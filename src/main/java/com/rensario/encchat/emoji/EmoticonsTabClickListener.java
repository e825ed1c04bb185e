/*
 * On click, switches the owning selector to the emoticons tab; switchTab marks the change as a
 * user click.
 */
package com.rensario.encchat.emoji;

import android.view.View;

class EmoticonsTabClickListener implements View.OnClickListener
{
    final EmojiSelector owner;
    EmoticonsTabClickListener(EmojiSelector selector)
    {
        owner = selector;
    }

    public void onClick(View v)
    {
        owner.switchTab(EmojiSelector.TAB_EMOTICONS);
    }
}
