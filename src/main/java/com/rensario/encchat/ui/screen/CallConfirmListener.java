/*
 * Dialog button listener that closes the dialog and opens the phone dialer with the number filled
 * in, so the call is placed only when the user presses call there.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Dials the support number that the about screen offers.
 */
class CallConfirmListener implements DialogInterface.OnClickListener {
	final AboutUsScreen screen;
	final String phoneNumber;

	CallConfirmListener(AboutUsScreen screen, String phoneNumber) {
		this.screen = screen;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		screen.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
	}
}
