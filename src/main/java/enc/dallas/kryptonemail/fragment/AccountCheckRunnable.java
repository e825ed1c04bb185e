/*
 * Background task started by GlobalSettingsFragment.checkAccount that deletes the current account
 * through DeleteAccountFragment, using the fragment's activity and account id.
 */
package enc.dallas.kryptonemail.fragment;

class AccountCheckRunnable implements Runnable {
	final GlobalSettingsFragment settingsFragment;
	AccountCheckRunnable(GlobalSettingsFragment fragment) {
		this.settingsFragment = fragment;
	}
	@Override
	public void run() {
		new DeleteAccountFragment(this.settingsFragment.activity, this.settingsFragment.accountId).deleteAccount();
	}
}
