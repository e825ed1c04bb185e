/*
 * Caches the child views of one contacts row, so ContactsAdapter.getView can rebind a recycled row
 * through the view's tag. The fields are filled once, when the row is inflated.
 */
package com.rensario.encchat.contacts;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensario.encchat.app.CircleImageView;

class ViewHolder {
	ImageView icon;
	TextView alphabetLetter;
	View alphabetHeader;
	TextView phoneContactHeaderText;
	TextView appContactHeaderText;
	View phoneContactHeader;
	View appContactHeader;
	TextView nameText;
	CircleImageView photo;
	TextView phoneText;
	CheckBox checkBox;
	final ContactsAdapter adapter;

	ViewHolder(ContactsAdapter adapter) {
		this.adapter = adapter;
	}
}
