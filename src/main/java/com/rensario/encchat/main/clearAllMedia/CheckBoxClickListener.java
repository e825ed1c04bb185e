/*
 * Toggles one MediaGroup's selection when its row checkbox is clicked, then tells the adapter's
 * selection listener so ManageStorage recomputes the delete bar and select-all title.
 */
package com.rensario.encchat.main.clearAllMedia;

import android.view.View;

//Listens when an checkbox is selected
class CheckBoxClickListener implements View.OnClickListener {

	private final MediaGroup group;
	private final MediaAdapter adapter;

	CheckBoxClickListener(MediaAdapter adapter, MediaGroup group) {
		this.adapter = adapter;
		this.group = group;
	}

	@Override
	public void onClick(View v) {
		group.setSelected(!group.isSelected());
		if (adapter.selectionListener != null) {
			adapter.selectionListener.onSelectionChanged();
		}
	}
}
