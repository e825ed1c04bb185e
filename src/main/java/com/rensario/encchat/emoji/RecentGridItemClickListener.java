/*
 * Handles taps while the recent tab is shown, passing the position and current tab to
 * selectEmoticon, which records the emoji again.
 */
package com.rensario.encchat.emoji;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.util.AppLogger;

class RecentGridItemClickListener implements AdapterView.OnItemClickListener
{
    final EmojiSelector owner;
    RecentGridItemClickListener(EmojiSelector selector)
    {
        owner = selector;
    }

    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
        AppLogger.logInfo("EmojiSelectorHelper:changeTab", "onItemClick");
        // The tapped emoji moves to the front of the recent list, so later positions shift after
        // each tap.
        owner.selectEmoticon(pos, EmojiSelector.currentTab);
    }
}
