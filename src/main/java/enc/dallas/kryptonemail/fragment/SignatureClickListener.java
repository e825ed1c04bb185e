/*
 * Click handler for the signature row of the settings screen; it launches the
 * SignatureSettingFragment activity with the fragment's host activity as the context.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.view.View;

class SignatureClickListener implements View.OnClickListener {
	final GlobalSettingsFragment settingsFragment;
	SignatureClickListener(GlobalSettingsFragment settingsFragment) {
		this.settingsFragment = settingsFragment;
	}
	@Override
	public void onClick(View v) {
		Intent signatureIntent = new Intent(this.settingsFragment.getActivity(), SignatureSettingFragment.class);
		this.settingsFragment.startActivity(signatureIntent);
	}
}
