/*
 * Holds one selectable entry for the settings pick list: an icon, a label, a subtitle and a key.
 * PickOptionAdapter shows only the icon and the label.
 */
package com.rensario.encchat.ui.screen;

import android.graphics.drawable.Drawable;

class PickOption {
    final ChatSettings settings;
	Drawable icon;

	String label, subtitle, key;

	public PickOption(ChatSettings settings, Drawable icon, String label, String subtitle, String key) {
	    this.settings = settings;
		this.icon = icon;
		this.label = label;
		this.subtitle = subtitle;
		this.key = key;
	}

	Drawable getIcon() {
		return icon;
	}

	String getLabel() {
		return label;
	}
	
	String getSubtitle() {
		return subtitle;
	}
	
	String getKey(){
		return key;
	}
}
