/*
 * Checks the incoming server login for EmailDeleteFragment in the background and, on success,
 * updates the stored account and opens OptionFragment. A known provider first fills the fragment's
 * server fields. The check then uses the imaps protocol with the fragment's host, port and
 * security. The progress dialog cannot be cancelled, so the user waits for the result.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.EmailServerHelper;

class IncomingSettingCheckTask extends AsyncTask<Void, Void, Integer> {

	ProgressDialog progressDialog;
	final EmailDeleteFragment fragment;

	public IncomingSettingCheckTask(EmailDeleteFragment fragment){
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = ProgressDialog.show(fragment, "",
				fragment.getResources().getString(
						R.string.check_incoming_setting));
		progressDialog.setCancelable(false);

		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		String provider = fragment.providerFor(fragment.email);
		if (provider != null) {
			fragment.fillServerSettings(fragment.email, fragment.password,
					provider);
		} 

		EmailServerHelper serverHelper = new EmailServerHelper();
		return serverHelper.checkLogin(fragment.incomingHost,
				fragment.incomingPort, fragment.email, fragment.password,
				"imaps", fragment.incomingSecurity);
	}

	@Override
	protected void onPostExecute(Integer result) {
		progressDialog.dismiss();

		// If the login succeeds but the provider is unknown, nothing further happens: no account
		// is written and no screen opens.
		if (result == EmailServerHelper.statusOk) {

			String provider = fragment.providerFor(fragment.email);
			if (provider != null) {
				// -1 means no account is stored for this address, so the update is skipped and the
				// fragment's current accountId is passed on.
				if (fragment.accountManager.queryAccountId(fragment.email) != -1) {

					// update db

					fragment.accountId = fragment.accountManager.queryAccountId(fragment.email);
					// The account is written first. Its server settings are then loaded by the account's
					// address, adjusted by applySettings and written back under the same id.
					fragment.account = fragment.accountManager.getAccount(fragment.accountId);
					fragment.account.setEmail(fragment.password);
					fragment.accountManager.updateAccount(fragment.accountId, fragment.account);
					fragment.settings = fragment.accountManager.getServerByAccountEmail(fragment.account.getServer());
					fragment.applySettings();
					fragment.accountManager.updateServer(fragment.accountId, fragment.settings);
					

				}

				// To Account Option Screen
				Intent intent = new Intent(fragment, OptionFragment.class);

				intent.putExtra("email", fragment.email);
				intent.putExtra("account_id", fragment.accountId);

				fragment.startActivity(intent);
			}

		} else {
			// An authentication failure shows the credentials message; any other status that is
			// not ok shows the connection message.
			int msgId = result == EmailServerHelper.statusAuthFailed ? R.string.notMatchInfo
					: R.string.connectServerProblem;
			Validator.showInfoDialog(fragment, msgId);
		}

	}
}
