/*
 * Dialog button handler that returns the chosen contact to the screen that started ShareContact.
 * It puts the display name, the mobile numbers and the screen's jid field into extras, sets
 * RESULT_OK and finishes; it ignores which button was pressed.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class ShareContactResultListener implements DialogInterface.OnClickListener {
	final ShareContact shareContact;
	final String displayName;
	final String mobileNumbers;
	
	ShareContactResultListener(ShareContact sc, String displayName, String mobileNumbers){
		shareContact = sc;
		this.displayName = displayName;
		this.mobileNumbers = mobileNumbers;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		Bundle bund = new Bundle();
		bund.putString("DISPLAY_NAME", displayName);
		bund.putString("MOBILE_NUMS", mobileNumbers);
		bund.putString("jid", shareContact.jid);
		intent.putExtras(bund);
		// The result is set before finish so that it is delivered when the activity closes.
		shareContact.setResult(Activity.RESULT_OK, intent);
		shareContact.finish();
		}
	}
