/*
 * On click, switches the owning selector to the second misc tab as a user action.
 */
package com.rensario.encchat.emoji;

import android.view.View;

class Misc2TabClickListener implements View.OnClickListener
{
    final EmojiSelector owner;
    Misc2TabClickListener(EmojiSelector selector)
    {
        owner = selector;
    }

    public void onClick(View v)
    {
        owner.switchTab(EmojiSelector.TAB_MISC2);
    }
}
