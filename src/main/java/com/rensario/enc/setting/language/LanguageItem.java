/*
 * Holds a language name and whether it is the chosen one; new items start unselected.
 */
package com.rensario.enc.setting.language;

class LanguageItem {

	public LanguageItem(String name) {
		super();
		this.name = name;
		selected = false;
	}

	private String name;
	private boolean selected;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return selected;
	}

}
