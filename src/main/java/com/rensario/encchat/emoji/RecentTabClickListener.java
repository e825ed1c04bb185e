/*
 * On click, asks the selector to open the recent tab; if no recent list loads, the previous tab
 * stays and a toast appears.
 */
package com.rensario.encchat.emoji;

import android.view.View;

class RecentTabClickListener implements View.OnClickListener
{
    final EmojiSelector owner;
    RecentTabClickListener(EmojiSelector selector)
    {
        owner = selector;
    }

    public void onClick(View v)
    {
        owner.switchTab(EmojiSelector.TAB_RECENT);
    }
}
