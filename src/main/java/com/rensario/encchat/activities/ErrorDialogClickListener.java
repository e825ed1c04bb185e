/*
 * Clears the login password when the error dialog is confirmed. It also finishes the activity if
 * loginPending is set, which LoginErrorRunnable does only for code 4016.
 */
package com.rensario.encchat.activities;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {
	
	final LoginErrorRunnable owner;

	ErrorDialogClickListener(LoginErrorRunnable owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		owner.activity.passwordField.setText("");
		if (owner.activity.loginPending){
			owner.activity.finish();
		}
	}
}
