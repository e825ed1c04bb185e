/*
 * Click handler for the new-email setup area, which the settings screen shows only when no account
 * is stored; it opens EmailServicesActivity from the fragment's host activity.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

import enc.dallas.kryptonemail.EmailServicesActivity;

class NewEmailSetupClickListener implements View.OnClickListener {
	final GlobalSettingsFragment settingsFragment;
	NewEmailSetupClickListener(GlobalSettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}
	@Override
	public void onClick(View v) {
		Intent setUpIntent = new Intent(this.settingsFragment.getActivity(), EmailServicesActivity.class);
		this.settingsFragment.startActivity(setUpIntent);
	}
}
