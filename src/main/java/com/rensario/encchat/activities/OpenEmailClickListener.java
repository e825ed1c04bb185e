/*
 * Dialog button handler on the contact profile screen that opens the email services activity. It
 * uses a plain intent built from the application context and carries no extras.
 */
package com.rensario.encchat.activities;

import android.content.DialogInterface;
import android.content.Intent;

import enc.dallas.kryptonemail.EmailServicesActivity;

class OpenEmailClickListener implements DialogInterface.OnClickListener {
	
	private final ContactProfileViewActivity activity;

	
	OpenEmailClickListener(ContactProfileViewActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog,
			int which) {
	
		Intent intent = new Intent(this.activity.getApplicationContext(),
				EmailServicesActivity.class);
		this.activity.startActivity(intent);
		
	}
}
