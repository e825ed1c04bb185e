/*
 * Dialog button handler that dismisses the dialog and then finishes the ShareContact screen,
 * without setting a result.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class ShareContactDismissListener implements android.content.DialogInterface.OnClickListener {
	final ShareContact shareContact;
	
	ShareContactDismissListener(ShareContact sc) {
		this.shareContact = sc;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        shareContact.finish();
		
	}
	
}
