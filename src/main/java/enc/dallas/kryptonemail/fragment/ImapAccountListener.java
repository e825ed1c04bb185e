/*
 * Reacts to account events for the IMAP incoming screen. An updated or newly added account starts
 * a session with that account, and USE_NEW_EMAIL closes the screen. Any other event, and any call
 * to onAccountUpdate, does nothing.
 */
package enc.dallas.kryptonemail.fragment;

import enc.dallas.kryptonemail.account.AccountEvent;
import enc.dallas.kryptonemail.account.AccountListener;

class ImapAccountListener implements AccountListener {
	final ImapIncomingFragment fragment;

	ImapAccountListener(ImapIncomingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAccountUpdate(AccountEvent accountEvent) {
	}

	@Override
	public void onAccountEvent(AccountEvent accountEvent) {
		switch (accountEvent) {
			case ACCOUNT_UPDATED:
				fragment.startSessionWithAccount();
				break;
			case USE_NEW_EMAIL:
				fragment.finish();
				break;
			case ADDED_ACCOUNT:
				fragment.startSessionWithAccount();
				break;
		}
	}
}
