/*
 * Checks the network before account deletion can start, using the fragment as the context.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

/**
 * Offers account deletion only when online. Offline, it shows an info dialog instead.
 */
class ConnectionCheckClickListener implements View.OnClickListener {
	final EmailDeleteFragment fragment;

	ConnectionCheckClickListener(EmailDeleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		boolean isConnect = Validator.isNetworkConnected(fragment);
		if (!isConnect) {
			Validator.showInfoDialog(fragment,
					R.string.no_connection_message);
		} else {
			// accountId is read from the fragment at click time, so it must already be set when
			// the user taps; the confirmation itself is handled by DeleteAccountFragment.
			new DeleteAccountFragment(fragment, fragment.accountId)
					.showDeleteConfirm();
		}

	}
}
