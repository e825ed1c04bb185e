package enc.dallas.kryptonemail.fragment;

import android.content.Context;
import android.view.View;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

/**
 * Offers account deletion only when online. Offline, it shows an info dialog instead. The fragment
 * is cast to Context, so it must be one.
 */
class ConnectionCheckClickListener implements View.OnClickListener {
	final EmailDeleteFragment fragment;

	ConnectionCheckClickListener(EmailDeleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		boolean isConnect = Validator.isNetworkConnected((Context) fragment);
		if (!isConnect) {
			Validator.showInfoDialog(fragment,
					R.string.no_connection_message);
		} else {
			new DeleteAccountFragment(fragment, fragment.accountId)
					.showDeleteConfirm();
		}

	}
}
