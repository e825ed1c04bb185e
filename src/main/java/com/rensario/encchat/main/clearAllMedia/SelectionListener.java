/*
 * Callback through which row checkbox clicks tell ManageStorage the selection changed.
 */
package com.rensario.encchat.main.clearAllMedia;

interface SelectionListener {
	public void onSelectionChanged();
}
