/*
 * Passes a tap on a grid cell to the selector, with the static current tab telling which list the
 * position indexes.
 */
package com.rensario.encchat.emoji;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.util.AppLogger;

class GridItemClickListener implements AdapterView.OnItemClickListener
{
    final EmojiSelector owner;
    GridItemClickListener(EmojiSelector selector){owner = selector;}

    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
        AppLogger.logInfo("EmojiSelectorHelper:changeTab", "onItemClick");
        // currentTab is read at tap time, so it matches the tab that changeTab last loaded.
        owner.selectEmoticon(pos, EmojiSelector.currentTab);
    }
}
