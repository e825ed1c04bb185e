/*
 * Keeps the phone screen's Next menu item in step with the number field. On every text change it
 * enables the item with color -1 when the text is not blank, and disables it in gray color_838383
 * otherwise.
 */
package com.rensario.encchat.celcom;

import android.text.Editable;
import android.text.TextWatcher;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.utils.TextColorUtils;

class PhoneNumberWatcher implements TextWatcher {
	final CelcomVerificationPhoneActivity activity;

	PhoneNumberWatcher(final CelcomVerificationPhoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(final Editable s) { }

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) { }

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		// nextMenuItem stays null until onCreateOptionsMenu has run, so typing before the menu
		// exists changes nothing.
		if (activity.nextMenuItem != null) {
		    if (Validator.isNotBlank(s) && activity.nextMenuItem != null) {
				activity.nextMenuItem.setEnabled(true);
				TextColorUtils.applyColor(-1, activity.nextMenuItem);
			} else if (activity.nextMenuItem != null) {
				TextColorUtils.applyColor(activity.getResources().getColor(R.color.color_838383), activity.nextMenuItem);
				activity.nextMenuItem.setEnabled(false);
			}
		}
	}
}
