/*
 * On click, switches the owning selector to the transport tab, marking it as a user click.
 */
package com.rensario.encchat.emoji;

import android.view.View;

class TransportTabClickListener implements View.OnClickListener
{
    final EmojiSelector owner;
    TransportTabClickListener(EmojiSelector selector)
    {
        owner = selector;
    }

    public void onClick(View v)
    {
        owner.switchTab(EmojiSelector.TAB_TRANSPORT);
    }
}
