/*
 * Chat-tab conversation adapter whose notifyAdapterChangedOnUi posts a refresh to the UI thread
 * through the owning fragment's activity, so it can be called from other threads.
 */
package com.rensario.encchat.main.sharingapp;

import android.app.Activity;

import com.rensario.encchat.adapters.ConversationListAdapter;

import java.util.ArrayList;

class ChatListAdapter extends ConversationListAdapter {
	final ChatListFragment chatFragment;

	ChatListAdapter(ChatListFragment chatFragment, Activity activity,
			ArrayList conversations) {
		super(activity, conversations);
		this.chatFragment = chatFragment;
	}

	public void notifyAdapterChangedOnUi() {
		chatFragment.activity.runOnUiThread(new AdapterRefreshRunnable(this));
	}
}
