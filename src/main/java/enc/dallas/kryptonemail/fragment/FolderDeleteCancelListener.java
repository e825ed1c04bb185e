/*
 * Negative button of the delete-folder confirmation; it dismisses the FolderOptionDialog it was
 * built with.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class FolderDeleteCancelListener implements DialogInterface.OnClickListener {
	final FolderOptionDialog dialog;
	FolderDeleteCancelListener(FolderOptionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
