/*
 * Handles the force-update dialog's cancel button by finishing the activity of the runner that
 * posted the dialog, reached through the dialog task.
 */
package enc.dallas.krypto.activation;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ExitClickListener implements OnClickListener {
	final ForceUpdateDialogTask owner;

	ExitClickListener(ForceUpdateDialogTask owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
		((ActivationRunner) this.owner.owner).activity.finish();
	}
}
