/*
 * Dialog button handler that closes the verification activity by finishing it, whichever button
 * was pressed.
 */
package com.rensario.encchat.activities;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
	
	private final VerificationActivity activity;
	

	FinishOnClickListener(VerificationActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}
}
