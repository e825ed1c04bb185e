/*
 * Runs the sign-up screen, where a passcode is set and confirmed and an optional name is entered.
 * The activity watches both passcode fields and enables its Done menu item once each holds at
 * least six characters. Choosing Done checks the network, validates the pair and shows an
 * AppDialog whose cancel listener is SignUpOptionListener. startSignUp shows progress and runs a
 * SignUpActivationCallback with the UPLOAD_PASS_CODE action. handleActivationState then refreshes
 * the account and either completes sign-up, which saves state, submits the name, marks
 * registration and opens the next screens, or shows an error.
 */
package com.rensario.encchat.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.widget.EditText;
import android.widget.TextView;

import app.settings.SettingsCache;

import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.celcom.ActivityLauncher;
import com.rensario.encchat.celcom.CelcomVerificationPhoneActivity;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.emoji.AppDialog;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.utils.TextColorUtils;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationUtility;

public class UserSignUpActivity extends com.actionbarsherlock.app.SherlockFragmentActivity implements
		TextWatcher {

	Context appContext;

	private EditText setPasswordField;
	private EditText confirmPasswordField;
	EditText nameField;

	private TextView maskingIdView;

	/**
	 * Starts as a one-slot array holding null, so onTextChanged returns early until
	 * onCreateOptionsMenu has created the item.
	 */
	private com.actionbarsherlock.view.MenuItem okMenuItems[] = new com.actionbarsherlock.view.MenuItem[1];

	private AppPreferences appPrefs;
	public static final int REQUEST_CODE = 0x01;
	private AccountStatus activationState;

	LoadingScreen progressDialog;

	/**
	 * A null context counts as failure. Otherwise refreshAccount decides: true completes sign-up,
	 * false shows the error on the UI thread.
	 */
	void handleActivationState(Context context) {
		if (context == null) {
			showActivationFailed();
		} else {
			ActivationUtility ac = new ActivationUtility(
					context.getApplicationContext());
			boolean activate=ac.refreshAccount() ;

			if ( activate) {
				completeSignUp();
			} else {
				showActivationFailed();
			}
		}
	}

	ClipboardManager clipboard;
	/**
	 * Set once in onCreate from the first clipboard item's text, or to an empty string when the
	 * clip, item or text is absent.
	 */
	String clipboardText = "";

	/**
	 * Fetches the clipboard service if it has not been set yet, then replaces the primary clip
	 * with data under an empty label.
	 */
	void copyToClipboard(String data) {
		if (clipboard == null) {
			clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		}

		ClipData clip = ClipData.newPlainText("", data);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Length is checked first, so "12345" reports the six-character message even when both entries
	 * match. "123456" with "123457" reports a mismatch, and only equal entries of six or more
	 * characters return true.
	 */
	private boolean validatePasscode(String passcode, String confirmation) {
		if (passcode.length() < 6) {
			Validator.showInfoDialog(this,
					R.string.passcode_at_least_6_character);
		} else {
			if (confirmation.equals(passcode)) {
				return true;
			} else {
				Validator.showInfoDialog(this, R.string.passcode_notmatch);
			}
		}

		return false;
	}

	/**
	 * Both passcode fields share one action-mode callback and have long-click turned off. The name
	 * field gets its own callback plus a long-click listener and double-tap handling through a
	 * GestureDetector.
	 */
	private void setupSelectionCallbacks() {
		ClipboardActionModeCallback passwordCallback = new ClipboardActionModeCallback(
				this);

		setPasswordField
				.setCustomSelectionActionModeCallback(passwordCallback);

		confirmPasswordField
				.setCustomSelectionActionModeCallback(passwordCallback);

		setPasswordField.setLongClickable(false);
		confirmPasswordField.setLongClickable(false);

		nameField
				.setCustomSelectionActionModeCallback(new SignUpActionModeCallback(
						this));

		nameField.setOnLongClickListener(new LongClickCopyListener(this));

		GestureDetector gd = new GestureDetector(this,
				new DoubleTapCopyListener(this));

		nameField.setOnTouchListener(new GestureTouchListener(this, gd));
	}

	/**
	 * Only onTextChanged reacts to edits; the other two watcher methods are left empty.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	/**
	 * true sets RESULT_OK before finishing, false leaves the default result; back and home pass
	 * true, goToMain passes false.
	 */
	private void finishWithResult(boolean stayLoggedOut) {
		if (stayLoggedOut) {
			setResult(Activity.RESULT_OK);
		}
		this.finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(UserSignUpActivity.this);
		this.setContentView(R.layout.layout_profile_signup);

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.sign_up));

		appContext = getApplicationContext();

		appPrefs = AppPreferences.initInstance(appContext);

		setPasswordField = (EditText) findViewById(R.id.edtSetPassword);
		confirmPasswordField = (EditText) findViewById(R.id.edtConfirmPassword);
		nameField = (EditText) findViewById(R.id.edtSetName);

		maskingIdView = (TextView) findViewById(R.id.txtMaskingID);

		activationState = AccountStatus.loadFromPreferences(this);

		if (activationState != null) {
			maskingIdView.setText(activationState.getMaskingId());
		}

		setPasswordField.addTextChangedListener(this);
		confirmPasswordField.addTextChangedListener(this);

		// Snapshot of the clipboard taken at creation; each missing level falls back to an empty
		// string.
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = clipboard.getPrimaryClip();

		if (data != null) {

			if (data.getItemCount() > 0) {
				ClipData.Item firstItem = data.getItemAt(0);

				if (firstItem != null) {
					if (firstItem.getText() != null) {
						CharSequence charSeq = firstItem.getText();

						if (charSeq != null) {
							clipboardText = charSeq.toString();
						} else {
							clipboardText = "";
						}
					} else {
						clipboardText = "";
					}
				} else {
					clipboardText = "";
				}
			} else {
				clipboardText = "";
			}
		} else {
			clipboardText = "";
		}

		setupSelectionCallbacks();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		menu.clear();

		// Replaced by a two-slot array each time the menu is built; only slot 0 is filled and
		// read.
		okMenuItems = new com.actionbarsherlock.view.MenuItem[2];

		okMenuItems[0] = menu.add(0, 1, 1,
				getResources().getString(R.string.ok_button_done));

		okMenuItems[0].setShowAsAction(6);
		okMenuItems[0].setEnabled(false); // disable the menu

		TextColorUtils.applyColorToText(-11031075, getResources().getString(
				R.string.ok_button_done), okMenuItems[0]);
		// Brings the new item in line with the current field contents, since no further text
		// change may follow.
		onTextChanged(null, 0, 0, 0);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		// Id 1 is the Done item added in onCreateOptionsMenu.
		case 1:

			if (isNetworkAvailable()) {
				String setPasscode = setPasswordField.getText().toString();
				String confirmPasscode = confirmPasswordField.getText()
						.toString();

				if (validatePasscode(setPasscode, confirmPasscode)) {
					AppDialog dlg = new AppDialog(this, 4);
					dlg.setCancelListener(new SignUpOptionListener(this));
					dlg.setCancelable(false);
					dlg.show();
				}
			} else {
				Validator.showInfoDialog(this, R.string.no_connection_message);

			}
			break;

		case android.R.id.home:
			finishWithResult(true);

			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private boolean isNetworkAvailable() {
		return Validator.isNetworkConnected(this);
	}

	/**
	 * Creates the dialog once and reuses it; showing it is posted to the UI thread.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new LoadingScreen(this);
		}

		runOnUiThread(new SignUpProgressStartRunnable(this));

	}

	/**
	 * Does nothing until showProgress has created the dialog, so onDestroy before any sign-up
	 * attempt has no effect here.
	 */
	final void hideProgress() {
		if (progressDialog != null) {
			runOnUiThread(new SignUpProgressStopRunnable(this));
		}
	}

	/**
	 * The network is checked again here, separately from the check made when Done is chosen.
	 */
	final void startSignUp() {
		if (!isNetworkAvailable()) {
			Validator.showInfoDialog(this, R.string.no_connection_message);
		} else {
			showProgress();
			uploadPasscode();
		}
	}

	private void saveSignUpState() {
		AppPreferences prefs = AppPreferences.initInstance(this);

		SettingsCache.setPinEnabled(true);
		SettingsCache.setCachedString(CryptoUtils
				.sha256Base64(confirmPasswordField.getText().toString()));

		prefs.setLastChangePasscode(System.currentTimeMillis());
		prefs.setFirstSetPasscode(true);
	}

	private void uploadName() {
		String profileName = nameField.getText().toString().trim();
		// A name that is blank after trimming skips both the local save and the submit thread.
		if (!TextUtils.isEmpty(profileName)) {
			AppSettings.saveJid(profileName);
			CelcomSubmitThread ust = new CelcomSubmitThread(this, profileName);
			ust.start();
		}
	}

	/**
	 * Stores the SHA-256 hex of the passcode and hands the raw passcode to KeyManager before the
	 * runner starts with the UPLOAD_PASS_CODE action.
	 */
	private void uploadPasscode() {
		String passcode = setPasswordField.getText().toString();
		String shaPass = CryptoUtils.sha256Hex(passcode);
		appPrefs.setBlockPinSatay(shaPass);
		KeyManager.setUserPassword(getApplicationContext(), passcode);
		SignUpActivationCallback ar = new SignUpActivationCallback(this, this,
				ActivationAction.UPLOAD_PASS_CODE);
		ar.start2();
	}

	/**
	 * Local passcode state and the name are saved before registration is marked, and progress is
	 * hidden before goToMain finishes this activity.
	 */
	private void completeSignUp() {
		saveSignUpState();
		uploadName();
		markRegistered();
		hideProgress();

		goToMain();
	}

	final void showActivationFailed() {
		runOnUiThread(new SignUpErrorRunnable(this));
	}

	private void markRegistered() {
		SettingsPreference sessionManager = new SettingsPreference(this);
		sessionManager.setRegisterSuccessful(true);
		sessionManager.setPasscode(true);
	}

	private void goToMain() {
		// NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task, clearing the
		// existing one; the phone verification screen is launched right after.
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(i);
		Bundle b = null;
		ActivityLauncher.start(this, CelcomVerificationPhoneActivity.class, b);
		// false: no RESULT_OK is set on this path.
		finishWithResult(false);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Null until onCreateOptionsMenu runs, so edits made before the menu exists are ignored.
		if (okMenuItems[0] == null) {
			return;
		}
		String passcode = setPasswordField.getText().toString();
		String confirmation = confirmPasswordField.getText().toString();

		// Done is enabled and recoloured only when both fields reach six characters. For example,
		// 6 and 5 characters keep it disabled.
		if (passcode.length() >= 6) {
			if ((confirmation.length() >= 6)) {
				okMenuItems[0].setEnabled(true);
				TextColorUtils.applyColorToText(-1, getResources().getString(
						R.string.ok_button_done), okMenuItems[0]);
			} else {
				okMenuItems[0].setEnabled(false);
				TextColorUtils.applyColorToText(-11031075, getResources().getString(
						R.string.ok_button_done), okMenuItems[0]);
			}

		} else {
			okMenuItems[0].setEnabled(false);
			TextColorUtils.applyColorToText(-11031075, getResources().getString(
					R.string.ok_button_done), okMenuItems[0]);
		}

	}

}
