/*
 * Callback that receives a CheckableRelativeLayout and its new checked state.
 */
package com.rensario.encchat.activities;

public interface OnItemCheckedListener {

	void onItemChecked(
			CheckableRelativeLayout checkedTextView, boolean isChecked);
}
