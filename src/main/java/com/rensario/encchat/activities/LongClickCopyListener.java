/*
 * On a long press, copies the sign-up activity's stored clipboardText through copyToClipboard;
 * returning false leaves the long click unconsumed.
 */
package com.rensario.encchat.activities;

import android.view.View;

class LongClickCopyListener implements View.OnLongClickListener {
	
	private final UserSignUpActivity activity;
	
	LongClickCopyListener(UserSignUpActivity activity){
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View arg0) {
		this.activity.copyToClipboard(this.activity.clipboardText);
		return false;
	}
}
