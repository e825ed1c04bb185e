/*
 * Holds one contact row's views so a recycled row skips repeated lookups.
 */
package com.rensario.encchat.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public boolean selected = false;
	public ImageView photo;
	public ImageView checkBox;
	public TextView name;
	public TextView statusMessage;
}
