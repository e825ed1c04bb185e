/*
 * Routes a tap on the email-setting row to the server settings screen that matches the account's
 * stored protocol, which is read from AccountConfig.getSignature.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class EmailSettingClickListener implements View.OnClickListener {
	final GlobalSettingsFragment settingsFragment;
	EmailSettingClickListener(GlobalSettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}
	@Override
	public void onClick(View v) {
		Bundle pref = new Bundle();
		pref.putInt("account_id", this.settingsFragment.accountId);
		// The signature is read before the protocol check, so the fragment's account must already
		// be non-null here; in the branches after hasProtocol it is also known to be non-empty.
		String signature = this.settingsFragment.account.getSignature();
		// Without a protocol, the account goes to checkAccount, which deletes it on a background
		// thread. Matches ignore case, so "imap" opens the IMAP screen, and a value matching none
		// of the four names opens nothing.
		if (!this.settingsFragment.hasProtocol()) {
			this.settingsFragment.checkAccount();
		} else if (signature.equalsIgnoreCase("PUBLIC")) {
			Intent intent = new Intent(this.settingsFragment.activity, EmailDeleteFragment.class);
			this.settingsFragment.startActivity(intent);
		} else if (signature.equalsIgnoreCase("IMAP")) {
			Intent intent = new Intent(this.settingsFragment.activity, ImapIncomingFragment.class);
			this.settingsFragment.startActivity(intent);
		} else if (signature.equalsIgnoreCase("POP3")) {
			Intent intent = new Intent(this.settingsFragment.activity, PopIncomingFragment.class);
			this.settingsFragment.startActivity(intent);
		} else if (signature.equalsIgnoreCase("EXCHANGE")) {
			Intent intent = new Intent(this.settingsFragment.activity, ExchangeServerSettingFragment.class);
			this.settingsFragment.startActivity(intent);
		}
	}
}
