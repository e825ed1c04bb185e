/*
 * Click handler on the settings screen's email-keeping row that launches the EmailKeepingFragment
 * activity, using the settings fragment's host activity as the context.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class EmailKeepingClickListener implements View.OnClickListener {
	final GlobalSettingsFragment settingsFragment;
	EmailKeepingClickListener(GlobalSettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}
	@Override
	public void onClick(View v) {
		Intent signatureIntent = new Intent(this.settingsFragment.getActivity(), EmailKeepingFragment.class);
		this.settingsFragment.startActivity(signatureIntent);
	}
}
