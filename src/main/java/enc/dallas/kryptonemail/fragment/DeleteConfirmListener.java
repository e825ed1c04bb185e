/*
 * Positive-button handler of EmailDeleteDialog: it starts a DeleteEmailTask for the owning dialog,
 * whatever button index arrives.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final EmailDeleteDialog owner;

	DeleteConfirmListener(EmailDeleteDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DeleteEmailTask(owner).execute();
	}
}
