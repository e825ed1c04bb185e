/*
 * Single-method callback that the gallery adapter hands to each page fragment.
 */
package com.rensario.encchat.adapters;

import android.view.View;

public interface OnItemClickListener {
	public void onClick(View view);
}
