/*
 * Drives both a login screen and a set-passcode screen, chosen by whether the launching intent
 * carries the SET_PASSWORD extra. attemptLogin either calls setNewPassword, which stores the
 * passcode locally and closes the screen, or starts a LoginSuccessRunnable on a background thread.
 * startLogin stores hashed device identifiers and runs an ActivationCallback runner with the
 * masking ID and hashed password. onLoginSuccess fetches the master key, stores the password
 * object, sets up the session and submits a backup-restore task that reports to loginListener. The
 * prefs and sessionManager fields are reassigned at several of these steps.
 */
package com.rensario.encchat.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;

import app.settings.SettingsCache;

import com.drasarex.sdk.log.Logger;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.crypto.keystore.UserPassword;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.celcom.ActivityLauncher;
import com.rensario.encchat.celcom.CelcomSignUpActivity;
import com.rensario.encchat.celcom.CelcomVerificationPhoneActivity;
import com.rensario.encchat.model.BackupListener;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;

import enc.dallas.krypto.activation.ActivationAction;
import enc.dallas.krypto.activation.ActivationRunner;
import enc.dallas.krypto.activation.ActivationUtility;

public class UserLoginActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

	Button loginButton;
	private EditText maskingIdField;
	EditText passwordField;

	private SettingsPreference sessionManager;
	private Context context;

	public static UserLoginActivity  instance=null ;

	private String password;
	LoadingScreen progressDialog;

	/**
	 * Initialized at construction from the application singleton; onLoginSuccess, initSession,
	 * setNewPassword and onPostResume replace it with a fresh initInstance result.
	 */
	AppPreferences prefs = AppPreferences.initInstance(KryptoApplication
			.getInstance());

	/**
	 * True when the launching intent carries the SET_PASSWORD extra; it switches validation
	 * lengths, labels, input types, back handling and what attemptLogin does.
	 */
	private boolean setPasswordMode = false;
	private final String setPasswordKey = "SET_PASSWORD";

	long loginTimestamp = 0l;

	/*
	 * Reads the MASTERKEY value from the response for the given password hash
	 * */
	private String decryptMasterKey(String newPassword) {
		// The argument is already the shaUserPassword hash; getString is given an empty string as
		// its fallback when MASTERKEY is read.
		String response = ServerApi.requestPasswordChange(context, newPassword);
		JsonResultHandler job = new JsonResultHandler(response);
		return job.getString("MASTERKEY", "");
	}

	public static synchronized UserLoginActivity getInstance() {
		if (instance == null) {
			instance = new UserLoginActivity();
		}
		return instance;
	}

	/**
	 * May be reached off the UI thread, so the error display is posted with runOnUiThread after
	 * the return code is logged.
	 */
	final void onLoginFailed(String maskingId, int returnCode) {

		Logger.getInstance().logInfo(
				UserLoginActivity.class.getSimpleName(), "LOGIN",
				("Failed:error code:" + returnCode), "MASKINGID",
				AppSettings.getActivationKey());

		AppLogger.logInfo("UserLoginActivity",
				"processComplete_error code: " + returnCode);

		runOnUiThread(new LoginErrorRunnable(this, returnCode));
	}

	/**
	 * Clears the stored last sign-up screen before finishing; RESULT_OK is set only when exit is
	 * true, otherwise the caller gets the default result.
	 */
	private void finishWithResult(boolean exit) {
		prefs.setLastScreenSignUp("");// set to ""
		if (exit) {
			setResult(Activity.RESULT_OK);
		}
		this.finish();
	}

	/**
	 * Login mode needs a masking ID of at least 8 characters and a password of at least 6;
	 * set-passcode mode needs 6 in both. For example a 7-character first field fails in login mode
	 * but passes in set-passcode mode.
	 */
	final boolean isInputValid() {
		if (!setPasswordMode) {
			if (maskingIdField.getText().length() < 8
					|| passwordField.getText().length() < 6) {
				return false;
			}
		} else {
			if (maskingIdField.getText().length() < 6
					|| passwordField.getText().length() < 6) {
				return false;
			}
		}

		return true;
	}

	/**
	 * The network check comes first in both modes. In login mode an existing progress dialog is
	 * dismissed and shown again rather than stacked, and the button is disabled while
	 * LoginSuccessRunnable runs on its own thread.
	 */
	final void attemptLogin() {
		if (!Validator.isNetworkConnected(context)) {
			Validator.showInfoDialog(this, R.string.no_connection_message);
		} else if (setPasswordMode) {
			setNewPassword();
		} else {
			if (progressDialog == null) {
				progressDialog = new LoadingScreen(this);
				progressDialog.showDialog();
			} else {
				progressDialog.dismissDialog();
				progressDialog.showDialog();
			}
			loginButton.setEnabled(false);
			Thread th = new Thread(new LoginSuccessRunnable(this));
			th.start();
		}
	}

	final void startLogin() {
		ActivationUtility.markOnline();
		Logger.getInstance().logError(
				UserLoginActivity.class.getSimpleName(), "LOGIN", "Begin",
				"MASKINGID", AppSettings.getActivationKey());

		// Each identifier hash has the current time in milliseconds appended, so the stored value
		// differs on every login even on the same device.
		String imei = CryptoUtils.verificationHash(AppUtils.getImei(context))
				+ System.currentTimeMillis();
		String imsi = CryptoUtils.verificationHash(AppUtils.getImsi(context))
				+ System.currentTimeMillis();

		prefs.setImei(imei);
		prefs.setImsi(imsi);

		String maskingId = maskingIdField.getText().toString();
		// Kept in a field because onLoginSuccess, initSession and fetchProfile read it later; they
		// rely on this assignment having happened first.
		password = passwordField.getText().toString();
		ActivationRunner ar = new ActivationCallback(this, this,
				ActivationAction.LOGIN, maskingId);
		// The credential carries only the shaUserPassword form, not the raw password.
		ar.setCredentials(maskingId, KeyManager.shaUserPassword(password));
		ar.start2();
	}

	/**
	 * The master key must be fetched before UserPassword is built, since it is one of its two
	 * inputs alongside the raw password.
	 */
	final void onLoginSuccess() {
		Logger.getInstance().logError(
				UserLoginActivity.class.getSimpleName(), "LOGIN", "Success",
				"MASKINGID", AppSettings.getActivationKey());

		prefs = AppPreferences.initInstance(getApplicationContext());
		prefs.setLastChangePasscode(System.currentTimeMillis());
		String masterKey = decryptMasterKey(KeyManager
				.shaUserPassword(password));

		UserPassword userPassword = new UserPassword(password, masterKey);
		prefs.setUserPassObj(userPassword.toJson());
		prefs.setOwnKeyData(null);
		RsaKeySet rsa = new RsaKeySet();
		AppSettings.loadDeviceInfo(rsa);
		initSession();
		fetchProfile();
	}

	/**
	 * Runs the backup-restore task on the background pool with the hashed password; its outcome
	 * goes to loginListener.
	 */
	private void fetchProfile() {
		BackupRestoreTask backupTask = new BackupRestoreTask(this,
				KeyManager.shaUserPassword(password));
		backupTask.setListener(loginListener);
		BackgroundExecutor.submitToPool(backupTask);
	}

	/**
	 * Nothing is posted when there is no connection; otherwise ClearFieldRunnable runs on the UI
	 * thread, so callers may be on any thread.
	 */
	final void checkConnectionAndShow() {
		if (Validator.isNetworkConnected(this)) {
			runOnUiThread(new ClearFieldRunnable(this));
		}
	}

	/**
	 * Posted to the UI thread, so it can be called from onDestroy or from background callbacks
	 * alike.
	 */
	final void dismissProgress() {
		runOnUiThread(new ProgressHideRunnable(this));
	}

	/**
	 * Stores two derived forms of the raw password, a SHA-256 Base64 string in SettingsCache and a
	 * SHA-256 hex string in prefs, then sets the passcode flag.
	 */
	private void initSession() {
		prefs = AppPreferences.initInstance(getApplicationContext());
		SettingsCache.setCachedString(CryptoUtils
				.sha256Base64(password));
		prefs.setBlockPinSatay(CryptoUtils.sha256Hex(password));
		prefs.setNotificationInMinimize(false);
		sessionManager = SettingsPreference.getInstance(getApplicationContext());
		sessionManager.setPasscode(true);
	}

	/**
	 * Created once at construction, so every fetchProfile call reuses the same LoginCallback
	 * instance.
	 */
	private BackupListener loginListener = new LoginCallback(this);

	boolean loginPending = false;

	final void startLoginWorker() {
		new Thread(new VCardLoader(this)).start();
	}

	/**
	 * Relies on sessionManager having been assigned by onPostResume or initSession before this
	 * call.
	 */
	final void goToPhoneVerification() {
		Bundle b = null;
		ActivityLauncher.start(this, CelcomVerificationPhoneActivity.class, b);
		prefs.setLastScreenSignUp("");// SET TO ""
		sessionManager.setRegisterSuccessful(true);
	}

	/**
	 * In set-passcode mode the first field holds the new passcode and the second its confirmation.
	 * Both are trimmed, so "123456 " and "123456" match. Empty or mismatched input clears both
	 * fields and puts focus back on the first.
	 */
	private void setNewPassword() {
		String passcode = this.maskingIdField.getText().toString().trim();
		String confirmation = passwordField.getText().toString().trim();

		if (passcode.isEmpty() || !passcode.equals(confirmation)) {
			this.maskingIdField.setText("");
			this.passwordField.setText("");
			this.maskingIdField.requestFocus();
			Validator.showInfoDialog(this, R.string.passcode_notmatch);
		} else {

			prefs = AppPreferences.initInstance(getApplicationContext());
			sessionManager = new SettingsPreference(getApplicationContext());

			// Enables the PIN and stores the Base64 and hex SHA-256 forms of the confirmation,
			// then resets the wrong-password count and records the change time.
			SettingsCache.setPinEnabled(true);
			SettingsCache.setCachedString(CryptoUtils
					.sha256Base64(confirmation));

			prefs.setBlockPinSatay(CryptoUtils.sha256Hex(confirmation));
			KeyManager.setUserPassword(this, confirmation);

			prefs.setWrongPassword(0);
			prefs.setLastChangePasscode(System.currentTimeMillis());
			sessionManager.setPasscodeLock(true);
			// false leaves the result unset, so the caller does not receive RESULT_OK.
			finishWithResult(false);

		}
	}

	/**
	 * Login mode opens the sign-up screen with BACK_FROM_LOGIN_EXTRA set and CLEAR_TOP, so
	 * activities above it are removed. Set-passcode mode simply finishes.
	 */
	private void handleBack() {

		if (!setPasswordMode) {
			prefs.setLastScreenSignUp(""); // RESET the last screen
			Bundle b = new Bundle();
			b.putBoolean(CelcomSignUpActivity.BACK_FROM_LOGIN_EXTRA, true);
			ActivityLauncher.start(this, CelcomSignUpActivity.class, b,
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(UserLoginActivity.this);
		setContentView(R.layout.layout_profile_login);
		Bundle b = this.getIntent().getExtras();

		// Only the presence of the SET_PASSWORD key matters; its value is ignored.
		if (b != null) {
			if (b.containsKey(setPasswordKey)) {
				setPasswordMode = true;
			}
		}
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = getApplicationContext();

		loginButton = (Button) this.findViewById(R.id.btnLogin);

		maskingIdField = (EditText) this.findViewById(R.id.edtMaskingId);
		passwordField = (EditText) this.findViewById(R.id.edtPassword);

		if (!setPasswordMode) {
			getSupportActionBar().setTitle(getResources().getString(R.string.ok_text_login));
		} else {
			loginButton.setText(getResources().getString(
					R.string.ok_button_done));
			getSupportActionBar().setTitle(getResources().getString(R.string.passcode_setPassword));
			maskingIdField.setHint(getResources().getString(
					R.string.setting_text_hint_set_password));
			passwordField.setHint(getResources().getString(
					R.string.setting_text_hint_confirm_password));
			// Both fields take numeric password input in this mode, so the passcode can hold
			// digits only.
			passwordField
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			maskingIdField
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_VARIATION_PASSWORD);

		}

		// Starts disabled; attemptLogin disables it again while a login is in progress.
		loginButton.setEnabled(false);

		maskingIdField
				.addTextChangedListener(new LoginInputWatcher(this));

		passwordField.addTextChangedListener(new LoginInputWatcher(this));

		passwordField
				.setOnEditorActionListener(new LoginEditorActionListener(this));

		loginButton.setOnClickListener(new LoginClickListener(this));
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {

		// The action bar home button takes the same path as the back key before the super call.
		case android.R.id.home:

			handleBack();

			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Both stores are re-read from this activity on every resume.
		prefs = AppPreferences.initInstance(UserLoginActivity.this);
		sessionManager = SettingsPreference.getInstance(UserLoginActivity.this);
		if (!setPasswordMode) {
			// In login mode, a registration already marked successful triggers an application
			// state reset and sets the login-signup flag.
			if (sessionManager.isRegisterSuccessful()) {
				AppUtils.resetApplicationState(UserLoginActivity.this);
				prefs.setLoginSignup(true);
			}
		}
		// Recorded on every resume; finishWithResult, goToPhoneVerification and login-mode
		// handleBack set it back to an empty string.
		prefs.setLastScreenSignUp(UserLoginActivity.class.getSimpleName());
	}
}
