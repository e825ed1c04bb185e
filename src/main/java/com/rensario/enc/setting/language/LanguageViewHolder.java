/*
 * Keeps one row's name view and tick image so a recycled row can be refilled without looking them
 * up again.
 */
package com.rensario.enc.setting.language;

import android.widget.ImageView;
import android.widget.TextView;

class LanguageViewHolder {
	final LanguageAdapter owner;
	TextView nameView;
	ImageView checkView;
	
	LanguageViewHolder(LanguageAdapter owner) {
		this.owner = owner;
	}
}
