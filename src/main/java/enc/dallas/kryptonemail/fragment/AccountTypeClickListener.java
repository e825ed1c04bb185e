/*
 * On click, opens ImapIncomingFragment for a result with request code 1, then records an Email /
 * Sign Up / Other event through the fragment's tracker.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class AccountTypeClickListener implements View.OnClickListener {
	final AccountTypeFragment fragment;

	AccountTypeClickListener(AccountTypeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(fragment, ImapIncomingFragment.class);
		fragment.startActivityForResult(intent, 1);

		fragment.tracker.trackEvent("Email", "Sign Up", "Other");

	}
}
