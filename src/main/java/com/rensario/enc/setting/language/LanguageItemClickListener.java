/*
 * Moves the selection in the language list when a row is tapped, keeping the items' flags and the
 * adapter's index in step.
 */
package com.rensario.enc.setting.language;

import android.view.View;
import android.widget.AdapterView;

class LanguageItemClickListener implements AdapterView.OnItemClickListener {

	final LanguageScreen screen;
	
	LanguageItemClickListener(LanguageScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the row that is already selected does nothing. For example, with row 2 selected
		// and a tap on row 4, item 2 is cleared, the index becomes 4, item 4 is flagged and the
		// list redraws.
		if (screen.adapter.getSelectedPosition() != position) {
			((LanguageItem) screen.adapter
					.getItem(screen.adapter.getSelectedPosition())).setSelected(false);
			screen.adapter.setSelectedPosition(position);
			((LanguageItem) screen.adapter.getItem(position)).setSelected(true);
			screen.adapter.notifyDataSetChanged();
		}

	}

}
