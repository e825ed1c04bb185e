/*
 * Opens the app's store listing when the force-update dialog's OK button is pressed. It first
 * tries the market-scheme URI; if no installed activity can handle it, ActivityNotFoundException
 * is caught and the same listing is opened as a web page instead. The runner's activity is then
 * finished in both cases.
 */
package enc.dallas.krypto.activation;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;

class MarketLinkClickListener implements OnClickListener {
	final ForceUpdateDialogTask owner;

	MarketLinkClickListener(ForceUpdateDialogTask owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
		Uri data = Uri.parse("market://details?id=com.rensario.encchat.app");
		Intent intent = new Intent("android.intent.action.VIEW", data);
		try {
			((ActivationRunner) this.owner.owner).activity.startActivity(intent);
		} catch (ActivityNotFoundException localActivityNotFoundException) {
			((ActivationRunner) this.owner.owner).activity
					.startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse("http://play.google.com/store/apps/details?id=com.rensario.encchat.app")));
		}
		((ActivationRunner) this.owner.owner).activity.finish();
	}
}
