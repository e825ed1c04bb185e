/*
 * Runs on the UI thread to show a non-cancelable update-required dialog over the owning runner's
 * activity. OK opens the store listing and Cancel exits, and both buttons end by finishing that
 * activity.
 */
package enc.dallas.krypto.activation;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ForceUpdateDialogTask implements Runnable {
	final ActivationRunner owner;

	ForceUpdateDialogTask(ActivationRunner owner) {
		this.owner = owner;
	}

	public void run() {
		StatusDialogBuilder dialog = new StatusDialogBuilder(100,
				((ActivationRunner) this.owner).activity);
		dialog.setCancelable(false);
		dialog.setMessage(R.string.forceUpdate);
		dialog.setPositiveButton(R.string.ok, new MarketLinkClickListener(this));
		dialog.setNegativeButton(R.string.cancel, new ExitClickListener(this));
		dialog.show();
	}
}
