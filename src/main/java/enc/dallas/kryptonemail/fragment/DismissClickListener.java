/*
 * Negative-button handler of EmailDeleteDialog: it only dismisses the dialog, so no message is
 * deleted.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	final EmailDeleteDialog owner;

	DismissClickListener(EmailDeleteDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
