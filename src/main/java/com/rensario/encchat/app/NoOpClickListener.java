/*
 * Used by AppUtils.showMessageDialog so that its only button simply dismisses the dialog.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Intentionally does nothing
	}
}
