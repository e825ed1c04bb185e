package com.rensario.encchat.activities;

import android.app.Activity;
import android.os.Bundle;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

/**
 * Shown over any screen when the server reports the account's mobile number invalid (mode 511):
 * a dialog whose button closes it and this screen.
 */
public class CustomDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusDialogBuilder dialog = new StatusDialogBuilder(this);
		dialog.setMessage(R.string.mobile_number_invalid);
		dialog.setPositiveButton(R.string.ok, new CustomDialogDismissListener(this));
		dialog.setCancelable(false);
		dialog.show();
	}
}
