/*
 * Finishes the ShareContact screen when the view is clicked, without setting a result first.
 */
package com.rensario.encchat.app;

import android.view.View;

class ShareContactCancelListener implements View.OnClickListener {
	
	final ShareContact shareContact;
	
	ShareContactCancelListener(ShareContact sc) {
		this.shareContact = sc;
	}

	@Override
	public void onClick(View arg0) {
		shareContact.finish();
		
	}
}
