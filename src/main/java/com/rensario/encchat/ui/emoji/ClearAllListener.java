/*
 * On click, it empties the fragment's list, tells the adapter so the view redraws empty, and
 * dismisses the dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ClearAllListener implements View.OnClickListener {

	final EmojiDialogFragment dialog;

	ClearAllListener(EmojiDialogFragment dialog) {
		this.dialog = dialog;
	}

	public void onClick(View view) {
		dialog.fragments.clear();
		dialog.adapter.notifyDataSetChanged();
		dialog.dismiss();

	}
}
