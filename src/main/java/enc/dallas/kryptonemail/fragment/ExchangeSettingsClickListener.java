/*
 * On click, asks the user to confirm deleting the account whose id the exchange settings fragment
 * holds, with no network check.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;

class ExchangeSettingsClickListener implements View.OnClickListener {
	final ExchangeServerSettingFragment fragment;

	ExchangeSettingsClickListener(ExchangeServerSettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		new DeleteAccountFragment(fragment, fragment.accountId)
				.showDeleteConfirm();
	}
}
