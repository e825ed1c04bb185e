/*
 * Clear button for the chat search: emptying the field lets SearchTextWatcher hide the button and
 * refilter.
 */
package com.rensario.encchat.main.sharingapp;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
	final ChatListFragment chatFragment;

	ClearSearchClickListener(ChatListFragment chatFragment) {
		this.chatFragment = chatFragment;
	}

	@Override
	public void onClick(View v) {
		chatFragment.searchField.setText("");
	}
}
