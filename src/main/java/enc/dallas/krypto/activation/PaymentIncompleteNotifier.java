/*
 * Shows a short toast saying payment is incomplete; the runner's CHECK action posts it before
 * opening the payment screen.
 */
package enc.dallas.krypto.activation;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class PaymentIncompleteNotifier implements Runnable {
	final ActivationRunner owner;

	PaymentIncompleteNotifier(ActivationRunner owner) {
		this.owner = owner;
	}

	public void run() {
		Toast.makeText(((ActivationRunner) this.owner).activity,
				R.string.paymentIncomplete, 0).show();
	}
}
