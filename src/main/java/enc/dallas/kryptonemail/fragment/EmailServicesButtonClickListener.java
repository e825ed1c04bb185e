/*
 * Click handler for the settings screen's none button that opens EmailServicesActivity from the
 * fragment's host activity, the same screen that NewEmailSetupClickListener opens.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

import enc.dallas.kryptonemail.EmailServicesActivity;

class EmailServicesButtonClickListener implements View.OnClickListener {
	final GlobalSettingsFragment settingsFragment;
	EmailServicesButtonClickListener(GlobalSettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}
	@Override
	public void onClick(View v) {
		Intent noneIntent = new Intent(this.settingsFragment.getActivity(), EmailServicesActivity.class);
		this.settingsFragment.startActivity(noneIntent);
	}
}
