/*
 * On click, switches the owning selector to the first misc tab as a user action.
 */
package com.rensario.encchat.emoji;

import android.view.View;

class MiscTabClickListener implements View.OnClickListener
{
    final EmojiSelector owner;
    MiscTabClickListener(EmojiSelector selector)
    {
        owner = selector;
    }

    public void onClick(View v)
    {
        owner.switchTab(EmojiSelector.TAB_MISC);
    }
}
