/*
 * Settings screen for the last used mail account. It asks DatabaseHelper for the last account id.
 * When an account exists, it shows the account's signature, server, keep period and encryption
 * switch; when none does, it shows a new-email setup area. It wires each row to a listener that
 * opens another screen. The fields accountStore, account and accountId are shared with those
 * listeners, which read them on click, and SwitchClickListener writes the encryption flag back
 * through accountStore. onResume reloads everything, so changes made in the opened screens show
 * when the user returns.
 */
package enc.dallas.kryptonemail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.model.AccountConfig;

import java.util.ArrayList;

public class GlobalSettingsFragment extends MainFragment {

	private ImageView encryptIcon;
	TextView encryptStateText;
	DatabaseHelper accountStore;
	/**
	 * Null until an account id above -1 is found; EmailSettingClickListener and
	 * SwitchClickListener dereference it.
	 */
	AccountConfig account;
	/**
	 * A value of -1 or lower means no account is stored, and only the setup area is shown.
	 */
	int accountId;
	ArrayList<String> entries;
	private LinearLayout emailDisplaysLayout;
	private LinearLayout newEmailSetupLayout;

	private ImageButton noneButton;
	private RelativeLayout signatureLayout;

	private RelativeLayout emailKeepingLayout;

	private RelativeLayout emailSettingLayout;

	private TextView emailKeepingText;
	private TextView signatureText;
	private TextView emailSettingText;

	View rootView;

	/**
	 * Draws the switch and its On/Off text for the saved state, then attaches a new
	 * SwitchClickListener that starts from that same state; each call replaces the listener set by
	 * the call before.
	 */
	private void bindSwitch(ImageView encrypticon, Boolean initialState) {
		if (initialState) {
			encrypticon.setImageResource(R.drawable.info_icon_switch_on);
			encryptStateText.setText(getResources().getString(R.string.setting_text_on));
		} else {
			encrypticon.setImageResource(R.drawable.info_icon_switch_off);
			encryptStateText.setText(getResources().getString(R.string.setting_text_off));
		}

		encrypticon.setOnClickListener(new SwitchClickListener(this, initialState, encrypticon));
	}

	/**
	 * True only when an account is loaded and its getSignature value is neither null nor empty;
	 * EmailSettingClickListener uses this to choose between opening a protocol screen and calling
	 * checkAccount.
	 */
	final boolean hasProtocol() {
		boolean result = false;
		if (account != null) {
			String signatureProtocol = account.getSignature();
			if (signatureProtocol != null && !signatureProtocol.isEmpty()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Runs AccountCheckRunnable on a new thread, which deletes the account for accountId through
	 * DeleteAccountFragment.
	 */
	final void checkAccount() {
		new Thread(new AccountCheckRunnable(this)).start();
	}

	/**
	 * The password field is what the signature row shows. Either default sentence is swapped for
	 * the localized default_signature string, but only on this in-memory object. The keep-period
	 * label comes from getTimeout through getDaysLabel.
	 */
	private void refreshAccountViews() {
		if (account != null) {
			if (account.getPassword().equalsIgnoreCase("Kirim dari One Krypto") || account.getPassword().equalsIgnoreCase("Sent from One Krypto")) {
				account.setPassword(getResources().getString(R.string.default_signature));
			}
			signatureText.setText(account.getPassword());
			emailSettingText.setText(account.getServer());
			emailKeepingText.setText(getDaysLabel(account.getTimeout()));
		}
	}

	/**
	 * Maps a position in the keep-period choices to a number of days: 0 gives 3, 1 gives 7, 2
	 * gives 30, 3 gives 90, and any other index gives 0.
	 */
	protected int getDaysForIndex(int index) {
		int value;
		switch (index) {
			case 0:
				value = 3;
				break;
			case 1:
				value = 7;
				break;
			case 2:
				value = 30;
				break;
			case 3:
				value = 90;
				break;
			default:
				value = 0;
		}
		return value;
	}

	/**
	 * Turns a day count back into a label: 3, 7, 30 and 90 each get their own string, and 0 or any
	 * other count shows the never label. For example, index 5 maps to 0 days and then to never.
	 */
	protected String getDaysLabel(int days) {
		String value;
		switch (days) {
			case 3:
				value = getResources().getString(R.string.days);
				break;
			case 7:
				value = getResources().getString(R.string.week);
				break;
			case 30:
				value = getResources().getString(R.string.month);
				break;
			case 90:
				value = getResources().getString(R.string.months);
				break;
			default:
				value = getResources().getString(R.string.never);
		}
		return value;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.mail_fragment_global_setting, container, false);

		com.actionbarsherlock.app.ActionBar actionBar = getSherlockActivity().getSupportActionBar();

		getSherlockActivity().getSupportActionBar().setDisplayOptions(8, 16);
		getSherlockActivity().getSupportActionBar().setTitle(getResources().getString(R.string.setting));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		emailDisplaysLayout = (LinearLayout) rootView.findViewById(R.id.EmailDisplays);

		newEmailSetupLayout = (LinearLayout) rootView.findViewById(R.id.NewEmailSetup);
		noneButton = (ImageButton) rootView.findViewById(R.id.btnNone);

		signatureLayout = (RelativeLayout) rootView.findViewById(R.id.signature_setting);
		emailKeepingLayout = (RelativeLayout) rootView.findViewById(R.id.email_keeping);
		emailSettingLayout = (RelativeLayout) rootView.findViewById(R.id.email_setting);

		emailKeepingText = (TextView) rootView.findViewById(R.id.tv_EmailKeeping);
		signatureText = (TextView) rootView.findViewById(R.id.tv_SignatureSetting);
		emailSettingText = (TextView) rootView.findViewById(R.id.tv_EmailSetting);

		encryptIcon = (ImageView) rootView.findViewById(R.id.iv_encrypt);
		encryptStateText = (TextView) rootView.findViewById(R.id.tv_encryp_state);

		accountStore = DatabaseHelper.getInstance(rootView.getContext());
		// The account shown is the one getLastAccountId returns; onResume repeats this lookup.
		accountId = accountStore.getLastAccountId();
		if (accountId > -1) {
			account = accountStore.getAccount(accountId);
			emailDisplaysLayout.setVisibility(LinearLayout.VISIBLE);
			newEmailSetupLayout.setVisibility(LinearLayout.GONE);
            refreshAccountViews();
			// bindSwitch needs the account to be loaded, which holds only in this branch.
			bindSwitch(encryptIcon, account.isSecure());

		} else {
			emailDisplaysLayout.setVisibility(LinearLayout.GONE);
			newEmailSetupLayout.setVisibility(LinearLayout.VISIBLE);
		}
		// Listeners are attached whether or not an account exists; the rows that need an account
		// sit in emailDisplaysLayout, which is hidden when there is none.
		signatureLayout.setOnClickListener(new SignatureClickListener(this));
		emailKeepingLayout.setOnClickListener(new EmailKeepingClickListener(this));
		emailSettingLayout.setOnClickListener(new EmailSettingClickListener(this));
		newEmailSetupLayout.setOnClickListener(new NewEmailSetupClickListener(this));
		noneButton.setOnClickListener(new EmailServicesButtonClickListener(this));

		return rootView;
	}

	@Override
	public void onResume() {
		// rootView comes from onCreateView, which the fragment lifecycle runs before onResume.
		// Reloading here picks up an account that was added, changed or deleted in a screen opened
		// from this one; on first show it repeats the work of onCreateView.
		accountStore = DatabaseHelper.getInstance(rootView.getContext());
		this.accountId = accountStore.getLastAccountId();
		if (accountId > -1) {
			this.account = accountStore.getAccount(accountId);
			emailDisplaysLayout.setVisibility(LinearLayout.VISIBLE);
			newEmailSetupLayout.setVisibility(LinearLayout.GONE);
			refreshAccountViews();
			bindSwitch(encryptIcon, account.isSecure());
		} else {
			emailDisplaysLayout.setVisibility(LinearLayout.GONE);
			newEmailSetupLayout.setVisibility(LinearLayout.VISIBLE);
		}
		super.onResume();
	}

}
