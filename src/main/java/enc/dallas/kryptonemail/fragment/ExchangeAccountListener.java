/*
 * Account-event handler for ExchangeServerSettingFragment: an added or updated account opens the
 * saved account, USE_NEW_EMAIL finishes the screen, and onAccountUpdate ignores its events.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.account.AccountEvent;
import enc.dallas.kryptonemail.account.AccountListener;

class ExchangeAccountListener implements AccountListener {
	final ExchangeServerSettingFragment fragment;

	ExchangeAccountListener(ExchangeServerSettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAccountUpdate(AccountEvent event) {

	}

	@Override
	public void onAccountEvent(AccountEvent event) {
		switch (event) {
		case ACCOUNT_UPDATED:
		case ADDED_ACCOUNT:
			fragment.openSavedAccount();
			break;
		case USE_NEW_EMAIL:
			fragment.finish();
		default:
			break;
		}
	}
}
