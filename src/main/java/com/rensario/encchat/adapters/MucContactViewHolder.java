/*
 * Holds the avatar, name, status and delete views of one group member row.
 */
package com.rensario.encchat.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public class MucContactViewHolder {

	public ImageView avatar;
	public TextView nameText;
	public TextView statusText;
	public ImageView deleteButton;
}
