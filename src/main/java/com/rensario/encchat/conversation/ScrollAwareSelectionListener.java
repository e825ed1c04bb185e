/*
 * TopPopGrid subclass that runs the grid's own click handling first, then forwards the clicked
 * item value to the conversation's onMediaTypeSelected. The conversation is held separately from
 * the Activity handed to the grid.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.view.View;

import com.rensario.encchat.ui.pro.TopPopGrid;

class ScrollAwareSelectionListener extends TopPopGrid {

    private final ConversationActivity_v3 activity;

    ScrollAwareSelectionListener(ConversationActivity_v3 owner, Activity activity, View v, int[] itemTypes, int itemsPerRow, int style) {
        super(activity, v, itemTypes, itemsPerRow, style);
        this.activity = owner;
    }

    @Override
    public void onItemClick(int iData) {
        super.onItemClick(iData);

      activity.onMediaTypeSelected(iData);
    }
}
