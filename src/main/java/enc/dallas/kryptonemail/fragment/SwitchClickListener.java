/*
 * Toggle for the account's secure flag on the settings screen. On each tap it flips the icon and
 * the On/Off text and saves the new value to the database.
 */
package enc.dallas.kryptonemail.fragment;

import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.app.R;

class SwitchClickListener implements View.OnClickListener {
	final GlobalSettingsFragment settingsFragment;
	final Boolean initialState;
	/**
	 * Current switch position, starting from initialState. bindSwitch creates a new listener on
	 * each resume, so the start value is whatever was stored at that time.
	 */
	Boolean enabled;
	final ImageView iconView;
	SwitchClickListener(GlobalSettingsFragment settingsFragment, Boolean initialState, ImageView iconView) {
		this.settingsFragment = settingsFragment;
		this.initialState = initialState;
		this.iconView = iconView;
		this.enabled = this.initialState;
	}
	@Override
	public void onClick(View v) {
		if (this.enabled) {
			this.iconView.setImageResource(R.drawable.info_icon_switch_off);
			this.settingsFragment.encryptStateText.setText(this.settingsFragment.getResources().getString(R.string.setting_text_off));
			this.enabled = false;
		} else {
			this.iconView.setImageResource(R.drawable.info_icon_switch_on);
			this.settingsFragment.encryptStateText.setText(this.settingsFragment.getResources().getString(R.string.setting_text_on));
			this.enabled = true;
		}
		// This needs the fragment's account to be loaded, which holds because bindSwitch is only
		// called once an account is found. Starting from true, the first tap saves false and the
		// second saves true.
		this.settingsFragment.account.setSecure(this.enabled);
		this.settingsFragment.accountStore.updateAccount(this.settingsFragment.accountId, this.settingsFragment.account);
	}
}
