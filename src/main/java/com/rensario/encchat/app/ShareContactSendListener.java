/*
 * View click handler that logs the size of ShareContact's phoneNumbers list, passes that list and
 * the selected number to saveContact, and then finishes the screen.
 */
package com.rensario.encchat.app;

import android.view.View;

import com.rensario.encchat.util.AppLogger;

class ShareContactSendListener implements View.OnClickListener {
	
	final ShareContact shareContact;
	final String selectedNumber;
	
	ShareContactSendListener(ShareContact sc, String num) {
		this.shareContact = sc;
		this.selectedNumber = num;
	}

	@Override
	public void onClick(View v) {
		
		AppLogger.logDebug(shareContact.TAG, "arlist_num size:" + shareContact.phoneNumbers.size());
		
		shareContact.saveContact(shareContact.phoneNumbers, selectedNumber);		
		shareContact.finish();
		
	}
	
}
