/*
 * Caches the four child views of a media row so MediaAdapter.getView rebinds recycled rows without
 * repeated lookups.
 */
package com.rensario.encchat.main.clearAllMedia;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {

	private final MediaAdapter adapter;

	ViewHolder(MediaAdapter adapter) {
		this.adapter = adapter;
	}

	TextView sizeText;
	TextView nameText;
	CheckBox checkBox;
	ImageView imageView;
}
