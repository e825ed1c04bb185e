/*
 * Shows the login error dialog for a failure code. It re-enables the login screen, hides progress,
 * picks a message string by code, then shows the dialog with an OK button handled by
 * ErrorDialogClickListener.
 */
package com.rensario.encchat.activities;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class LoginErrorRunnable implements Runnable {
	
	final UserLoginActivity activity;
	final int code;

	
	LoginErrorRunnable(UserLoginActivity activity, int code){
		this.activity = activity;
		this.code = code;
	}
	

	@Override
	public void run() {
		
		// Reset first so the OK handler does not finish the activity; only code 4016 sets it back
		// to true below.
		this.activity.loginPending = false;
		this.activity.loginButton.setEnabled(true);
		this.activity.dismissProgress();
		StatusDialogBuilder erroralert = new StatusDialogBuilder(
				102, this.activity);
		switch (this.code) {
		case 2010:
		case 4001:
			erroralert.setMessage(this.activity.getString(R.string.masking_id_wrong)); // wrong masking id
			break;
		case 4110:
			erroralert
					.setMessage(this.activity
							.getString(R.string.account_terminated_dialog_content));
			break;
		case 4016:
			// Marks this case so ErrorDialogClickListener finishes the login activity once OK is
			// tapped.
			this.activity.loginPending = true;
			erroralert
					.setMessage(this.activity
							.getString(R.string.permanently_lock_account));
			break;
		case 4017:
			erroralert
			.setMessage(this.activity.getString(R.string.passcode_incorrectpassword));
			break;
		case 4112:
			erroralert
			.setMessage(this.activity.getString(R.string.error_wrong_password_5th_times));
		break;
		case 25776:
			erroralert
			.setMessage(this.activity.getString(R.string.can_not_login));
			break;
			
		// Any code not listed above, including unexpected ones, falls back to the connection
		// message.
		default:
			erroralert
					.setMessage(this.activity.getResources().getString(
							R.string.has_connection_message));
		}					
		erroralert.setPositiveButton(R.string.ok, new ErrorDialogClickListener(this));
		erroralert.show();	
	}
}
