/*
 * Tracks the message list's scroll position for the conversation activity. It copies the first and
 * last visible rows into two static activity fields on every scroll and state change, and keeps
 * auto-scroll on only while the list sits at its bottom.
 */
package com.rensario.encchat.conversation;

import android.widget.AbsListView;

import com.rensario.encchat.app.R;

class ConversationScrollListener implements AbsListView.OnScrollListener {
    final ConversationActivity_v3 activity;

    ConversationScrollListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getId() == R.id.list) {
            ConversationActivity_v3.pendingRequestCode = this.activity.messageList.getFirstVisiblePosition();
            ConversationActivity_v3.pendingMode = this.activity.messageList.getLastVisiblePosition();
            // Auto-scroll is switched off on every scroll of the list and back on only when
            // isAtBottom holds, so scrolling away from the bottom leaves it off.
            this.activity.disableAutoScroll();
            if (this.activity.isAtBottom()) {
                this.activity.enableAutoScroll();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is AbsListView.SCROLL_STATE_IDLE, so the flag is true only once the list has
        // stopped moving.
        this.activity.isVisibleFlag = scrollState == 0;
        ConversationActivity_v3.pendingRequestCode = this.activity.messageList.getFirstVisiblePosition();
        ConversationActivity_v3.pendingMode = this.activity.messageList.getLastVisiblePosition();
    }
}
