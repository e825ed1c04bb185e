package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.view.View;

/**
 * The block list's add button: picks a contact to block; SingleSelection blocks the one chosen.
 */
class AddButtonClickListener implements View.OnClickListener {
	final BlockScreen screen;

	AddButtonClickListener(BlockScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(screen, SingleSelection.class);
		intent.putExtra(SingleSelection.MODE_KEY, SingleSelection.MODE_SELECT);
		screen.startActivity(intent);
	}
}
