/*
 * Runs the passcode screen in one of several modes, chosen by the EXTRA_AUTHEN string in the
 * launching intent. The unlock modes are SCREEN_LOCK, SHARE_TEXT, SIP_CALL and ADD_ACCOUNT;
 * setting a passcode takes two steps, NEW_PASSWORD then CONFIRM_PASSWORD; and CHANGE_PASSWORD and
 * REMOVE_PASSWORD change or remove it. onResume reads the mode and sets up the UI through
 * handleIntentExtras. The submit button runs onSubmit, which checks the length, compares a SHA-256
 * Base64 hash of the entry with SettingsCache.getCachedString(), applies the 90-day expiry rule
 * and then dispatches on the mode in handleAuthenSubmit. The two setup steps pass the hash between
 * two launches of this activity in EXTRA_PASSWORD. Failed attempts are stored in AppPreferences,
 * and the tenth one resets the app.
 */
package com.rensario.encchat.ui.screen;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.rensario.crypto.CryptoUtils;
import com.rensario.enc.sip.CallManager;
import com.rensario.enc.sip.IncomingCallController;
import com.rensario.enc.sip.IncomingCallDialog;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.celcom.ActivityLauncher;
import com.rensario.encchat.chat.NudgeManager;
import com.rensario.encchat.ui.customui.NoMenuEditText;
import app.settings.SettingsCache;

/**
 * The current mode lives in authen and every switch below branches on it; a mode string outside
 * the listed cases passes isPasscodeValid, is never treated as expired, and then makes submit do
 * nothing.
 */
public class PinBlockSettingsScreen extends com.actionbarsherlock.app.SherlockFragmentActivity implements View.OnClickListener{

	private NoMenuEditText etPassword ;
	private TextView txtClosePassword;
	private TextView txtIncomingCall;
	private TextView txtTitle;
	Button btnSubmit;

	/**
	 * Hash of the entry from the NEW_PASSWORD step, read from EXTRA_PASSWORD on the
	 * CONFIRM_PASSWORD screen and cleared before the new-password step is relaunched.
	 */
	private String strSavePassword = "";
	/**
	 * Set in setupNewPasswordUi. While true and the change reminder is enabled, back is ignored on
	 * the NEW_PASSWORD screen.
	 */
	private boolean isPasswordOlderThan90Days = false;
	/**
	 * Bundle keys for the contact passed in ADD_ACCOUNT mode, and for the flags handed on to
	 * MainActivity when a chat is opened.
	 */
	public static final String EXTRA_JID = "JID", EXTRA_NAME = "NAME", EXTRA_DISPLAY_NAME = "DISPLAY_NAME", EXTRA_ADD_FRIEND = "AddFriend", EXTRA_START_CONVERSATION = "START_CONVERSATION",EXTRA_SAME_CONVERSATION = "SAME_CONVERSATION";
	private String mdisplayName = "", mJID = "";
	/**
	 * EXTRA_AUTHEN carries the mode and EXTRA_PASSWORD the first-step hash; EXTRA_KEEP_STATE set
	 * to true keeps the typed text on a new intent and stops onResume from raising the keyboard.
	 */
	public static final String EXTRA_PASSWORD = "PASSWORD",EXTRA_AUTHEN = "AUTHEN", EXTRA_KEEP_STATE = "KEEP_STATE";
	SettingsPreference passcodeManager;
	/**
	 * onResume resets this to SCREEN_LOCK when the intent has no extras.
	 */
	private String authen = "SCREEN_LOCK";
	AppPreferences appSettings;
	/**
	 * Reloaded from AppPreferences in onResume and written back on every change, so failures add
	 * up across launches until a correct entry resets them.
	 */
	private int wrongCount = 0;
	/**
	 * Set true in onCreate and false in onDestroy.
	 */
	public static boolean active = false;
	/**
	 * Checked before the hash comparison, so a five-character entry shows the length error without
	 * counting as a failed attempt.
	 */
	private final int minLength = 6;

	private void showIncorrectPassword() {
		Validator.showInfoDialog(
				PinBlockSettingsScreen.this, R.string.passcode_incorrectpassword);
	}

	private void showWrongPassword5thTime() {
		Validator.showInfoDialog(
				PinBlockSettingsScreen.this, R.string.error_wrong_password_5th_times);
	}

	private void showWrongPassword9thTime() {
		Validator.showInfoDialog(
				PinBlockSettingsScreen.this, R.string.passcode_incorrectpassword_ninetime);
	}

	/**
	 * The dialog cannot be cancelled, and its OK button finishes this CONFIRM_PASSWORD screen
	 * through dialogClickListener without saving anything.
	 */
	private void showErrorPasscodeNotMatch() {
		if (Validator.isActivityAlive(PinBlockSettingsScreen.this)) {
			StatusDialogBuilder builder = new StatusDialogBuilder(
					102, PinBlockSettingsScreen.this);
			builder.setMessage(R.string.passcode_notmatch)
					.setCancelable(false)
					.setPositiveButton(R.string.passcode_btnOK,dialogClickListener);
			builder.show();
		}
	}

	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						finish();
						break;
				}
			}
	};
	/**
	 * PinBlockPasswordPrompt is posted to the UI thread only while the activity is alive.
	 */
	private void showPasswordExpriedAlert(){
		if (!Validator.isActivityAlive(PinBlockSettingsScreen.this)) {
			return;
		}
		runOnUiThread(new PinBlockPasswordPrompt(this));
	}


	/**
	 * Clears the first-step hash, then relaunches this activity in NEW_PASSWORD mode; this is
	 * reached by CHANGE_PASSWORD after the current passcode is verified, and by back on the
	 * confirm step.
	 */
	final void launchNewPasswordScreen() {
		strSavePassword = "";
		Bundle bundle = new Bundle();
		bundle.putString(PinBlockSettingsScreen.EXTRA_AUTHEN, "NEW_PASSWORD");
		ActivityLauncher.start(this, PinBlockSettingsScreen.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	private void launchMainActivity() {
		ActivityLauncher.start(this, MainActivity.class,null, Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * When DbFacade.hasEmptyRequest returns true, MainActivity opens the existing conversation.
	 * Otherwise it is asked to add the contact.
	 */
	private void openChatWithContact() {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_JID, mJID);
		bundle.putString(EXTRA_DISPLAY_NAME,mdisplayName);
		boolean isFriend = DbFacade.hasEmptyRequest(this, mJID);
		if(isFriend){
			bundle.putBoolean(EXTRA_ADD_FRIEND,false);
			bundle.putBoolean(EXTRA_START_CONVERSATION,true);
			bundle.putBoolean(EXTRA_SAME_CONVERSATION,true);
		}else{
			bundle.putBoolean(EXTRA_ADD_FRIEND,true);
		}
		ActivityLauncher.start(this, MainActivity.class,bundle, Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP| Intent.FLAG_ACTIVITY_CLEAR_TOP);

	}

	/**
	 * Runs on every onResume, so the title and back link are set up again each time the screen
	 * returns; a missing EXTRA_AUTHEN gives the empty string, which matches no case and leaves the
	 * UI as bindViews left it.
	 */
	private void handleIntentExtras(final Bundle data) {

		authen = data.getString(EXTRA_AUTHEN, "");
		switch (authen) {
			case "CHANGE_PASSWORD":
				setupChangeUi();
				break;
			case "NEW_PASSWORD":
				setupNewPasswordUi();
				break;
			case "CONFIRM_PASSWORD":
				showConfirmPasswordPrompt(data);
				break;
			case "REMOVE_PASSWORD":
				setupRemoveUi();
				break;
			case "SIP_CALL":
				showIncomingCallIfActive();
				break;
			case "SCREEN_LOCK":
			case "SHARE_TEXT":
				break;
			case "ADD_ACCOUNT":
				loadContactExtras(data);
				break;
		}
	}

	private  void startConfirmPassword(final String inputPasswordEncypted){
		startConfirmScreen(inputPasswordEncypted);

	}

	/**
	 * Reached only after onSubmit has accepted the entry and found it unexpired.
	 */
	private void handleAuthenSubmit(final String inputPassword,final String inputPasswordEncypted) {

		switch (authen) {
			case "CHANGE_PASSWORD":
				changePassword();
				break;
			case "NEW_PASSWORD":
				startConfirmPassword(inputPasswordEncypted);
				break;
			case "CONFIRM_PASSWORD":
				// A match saves both forms of the entry in the background and closes the screen; a
				// mismatch shows the dialog whose OK closes it.
				if (this.matchesSavedPassword(inputPasswordEncypted)) {
					saveNewPassword(inputPassword, inputPasswordEncypted);
					finish();
				} else {
					showErrorPasscodeNotMatch();
				}
				break;
			case "REMOVE_PASSWORD":
				removePassword();
				break;
			case "SIP_CALL":
				finishCallScreen();
				break;
			case "SCREEN_LOCK":
				finishOnly();
				break;
			case "SHARE_TEXT":
				shareText();
				break;
			case "ADD_ACCOUNT":
				addFriendAndFinish();
				break;
		}
	}


	/**
	 * Keeps the contact to open after unlocking. EXTRA_NAME is read here, but the name is passed
	 * on under EXTRA_DISPLAY_NAME; the back link stays hidden, so this unlock cannot be dismissed.
	 */
	private void loadContactExtras(Bundle data) {
		mJID = data.getString(EXTRA_JID, "");
		mdisplayName = data.getString(EXTRA_NAME, "");
		txtClosePassword.setVisibility(View.INVISIBLE);

	}

	private boolean matchesSavedPassword(final String enteredPassword) {
		return this.strSavePassword.equalsIgnoreCase(enteredPassword);
	}

	/**
	 * Submit starts disabled, and the back link and call banner start hidden; the mode setup in
	 * handleIntentExtras shows what each mode needs.
	 */
	private void bindViews() {
		etPassword = (NoMenuEditText) findViewById(R.id.edittext_passcode);
		txtIncomingCall = (TextView) findViewById(R.id.txtIncomingCall);
		btnSubmit = (Button)findViewById(R.id.button_submit);
		btnSubmit.setEnabled(false);
		btnSubmit.setOnTouchListener(new TextColorTouchListener(PinBlockSettingsScreen.this));
		txtClosePassword = (TextView) findViewById(R.id.txtClosePasscode);
		txtTitle = (TextView) findViewById(R.id.title_passcode);
		btnSubmit.setEnabled(false);
		etPassword.requestFocus();
		txtClosePassword.setVisibility(View.INVISIBLE);
		txtIncomingCall.setVisibility(View.INVISIBLE);

	}

	private void showConfirmPasswordPrompt(Bundle data) {
		strSavePassword = data.getString(EXTRA_PASSWORD);
		txtTitle.setText(getResources().getString(R.string.passcode_confirmPassword));
		txtClosePassword.setText(getResources().getString(R.string.menu_item_back));
		txtClosePassword.setVisibility(View.VISIBLE);
	}

	/**
	 * PinBlockSaveTask gets the hashed and plain entry on a new thread; the caller finishes at
	 * once without waiting for it.
	 */
	private void saveNewPassword(final String enteredPassword, final String enteredPasswordEncypted) {
		final Thread threadSavePass = new Thread(
				new PinBlockSaveTask(this,enteredPasswordEncypted, enteredPassword));
		threadSavePass.start();
	}

	private boolean isPasscodeValid(final String enteredPasswordEncypted) {
		boolean checkContactView = true;

		// The six unlock, change and remove modes fall through to one test: the hash must be
		// non-empty and equal SettingsCache.getCachedString(). NEW_PASSWORD and CONFIRM_PASSWORD
		// accept any entry of valid length.
		switch (authen) {
			case "SIP_CALL":
			case "SHARE_TEXT":
			case "SCREEN_LOCK":
			case "ADD_ACCOUNT":

			case "REMOVE_PASSWORD":
			case "CHANGE_PASSWORD":
				checkContactView = !TextUtils.isEmpty(enteredPasswordEncypted) && enteredPasswordEncypted.equals(SettingsCache.getCachedString());
				break;
			case "CONFIRM_PASSWORD":
			case "NEW_PASSWORD":
				break;
		}
		return checkContactView;
	}


	/**
	 * The text watcher and back listener come from field initializers, which run at construction,
	 * so both exist by the time onCreate calls this.
	 */
	private void registerListeners() {
		etPassword.addTextChangedListener(this.textWatcher);
		txtClosePassword.setOnClickListener(this.backListener);
		this.btnSubmit.setOnClickListener(this);
	}

	private TextWatcher textWatcher = new PinBlockTextWatcher(this);

	private View.OnClickListener backListener = new PinBlockClickListener(this);

	private void startConfirmScreen(final String pass){
		Bundle confirmBundle = new Bundle();
		confirmBundle.putString(EXTRA_AUTHEN,"CONFIRM_PASSWORD");
		confirmBundle.putString(EXTRA_PASSWORD, pass);
		ActivityLauncher.start(this, PinBlockSettingsScreen.class, confirmBundle, Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	
	/**
	 * Called from onKeyDown, which always consumes the back key. The unlock modes do nothing here,
	 * so back cannot dismiss the lock.
	 */
	final void onBackPressedAction() {
		switch (this.authen) {
			case "CONFIRM_PASSWORD":
				launchNewPasswordScreen();
				break;
			case "NEW_PASSWORD":
				// NEW_PASSWORD stays open on back only when the change reminder is on and the
				// cached age check found the passcode over 90 days old.
				if (!(this.appSettings.isEnableReminderChangePass() && this.isPasswordOlderThan90Days)) {
					finish();
				}
				break;
			case "CHANGE_PASSWORD":
			case "REMOVE_PASSWORD":
				finish();
				break;
			case "SIP_CALL":
			case "SCREEN_LOCK":
			case "SHARE_TEXT":
			case "ADD_ACCOUNT":
				 break;
		}
	}

	/**
	 * Example: "abc" shows the length error and leaves wrongCount unchanged. A wrong six-digit
	 * entry clears the field, raises the count and brings the keyboard back. A right one resets
	 * the count, then either shows the expiry prompt or runs the mode action.
	 */
	private void onSubmit() {
		hideKeyboard();
		final String enteredPassword = etPassword.getText().toString();
		final String encyptedPass = CryptoUtils.sha256Base64(enteredPassword);

		if (enteredPassword.length() < minLength) {
			showMinLengthError();
			return;
		}

		if (!this.isPasscodeValid(encyptedPass)) {
			etPassword.setText("");
			onWrongPasscode();
			etPassword.requestFocus();
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			return;
		}
		// The reset comes before the expiry check, so a correct but expired passcode still clears
		// the failure count.
		resetFailedAttempts();

		if (this.isPasswordExpired()) {
			showPasswordExpriedAlert();
			return;
		}

		handleAuthenSubmit(enteredPassword, encyptedPass);
	}

	/**
	 * Only the unlock modes and REMOVE_PASSWORD apply the 90-day rule; change, new and confirm are
	 * exempt, which lets an expired passcode still be replaced.
	 */
	private boolean isPasswordExpired() {
		boolean flag = false;

		switch (this.authen) {
			case "SIP_CALL":
			case "SHARE_TEXT":
			case "SCREEN_LOCK":
			case "ADD_ACCOUNT":
			case "REMOVE_PASSWORD":
				flag = this.isPasswordOlderThan90Days();
				break;
			case "CHANGE_PASSWORD":
			case "CONFIRM_PASSWORD":
			case "NEW_PASSWORD":
				break;
		}
		return flag;
	}
	/**
	 * Helper method to check if the password needs to be updated immediately
	 * because it was last changed more than 90 days ago
	 *
	 * @return boolean state of the password, true if it has expired
	 */
	private boolean isPasswordOlderThan90Days() {
		final long current = System.currentTimeMillis();
		final long modificationTimeStamp = this.appSettings
				.getLastChangePasscode();
		final long timeElapsed = current - modificationTimeStamp;
		// 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms, which is beyond int range, hence the long
		// literals. A stored timestamp of 0 makes the elapsed time the whole epoch time, so it
		// counts as expired.
		return timeElapsed > 90L * 24L * 60L * 60L * 1000L;
	}

	private void addFriendAndFinish() {
		this.openChatWithContact();
		finish();
	}
	private void finishCallScreen() {
		this.showIncomingCall();
		finish();
	}
	/**
	 * MainActivity is opened only when appSettings.getTextShared() is non-empty; the screen closes
	 * in either case.
	 */
	private void shareText() {
		if (this.hasUsername()) {
			this.launchMainActivity();
		}
		finish();
	}
	private void finishOnly() {
		finish();
	}

	private void removePassword() {
		// Inverts the stored lock flag rather than setting a fixed value.
		passcodeManager.setPasscodeLock(!this.passcodeManager.isPasscodeLock());
		finish();
	}


	/*********************** Change Passcode Section ***********************/
	private void changePassword() {
		// The current passcode has been verified by this point, so this moves on to the
		// new-passcode step.
		this.launchNewPasswordScreen();
	}


	private boolean hasUsername() {
		return !TextUtils.isEmpty(this.appSettings.getTextShared());
	}

	/**
	 * With no controller registered as the CallManager listener, MainActivity is started and then
	 * IncomingCallDialog; otherwise the registered call is hung up.
	 */
	private void showIncomingCall() {
		CallManager cSip = CallManager.getInstance(this);
		IncomingCallController mCall = (IncomingCallController) cSip.getListener();
		if (mCall == null) {
			final Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			Intent intentSIP =new Intent(PinBlockSettingsScreen.this,IncomingCallDialog.class);
			intentSIP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intentSIP);
		} else {
			mCall.hangUp();
		}
	}

	private void onWrongPasscode() {
		NudgeManager nudgeManager = NudgeManager.getInstance();
		nudgeManager.vibrateFor(PinBlockSettingsScreen.this, 1000L);
		this.incrementFailedAttempts();
		// Counts 1–4 and 6–8 show the plain error, 5 and 9 show their own warnings, and 10 or more
		// resets the app. Since the count persists, these thresholds apply across launches.
		if (this.wrongCount >= 10L) {
			this.wipeAppAndExit();
		} else if (this.wrongCount == 5L) {
			this.showWrongPassword5thTime();
		} else if (this.wrongCount == 9L) {
			this.showWrongPassword9thTime();
		} else {
			this.showIncorrectPassword();
		}
	}

	/**
	 * Notifies the call listener, resets application state through AppUtils and ends the process;
	 * an exception along the way is only printed, and the app keeps running.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void wipeAppAndExit() {
		try {
			CallManager callManager = CallManager.getInstance(this);
			callManager.notifyListener();
			AppUtils.resetApplicationState(this);
			System.exit(0);
			finishAffinity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideKeyboard() {
		try {
			final InputMethodManager inputManager = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when a view has focus, and any failure is ignored.
			if (this.getCurrentFocus() != null) {
				inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
																.getWindowToken(), 0);
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * Reset Password Attempts
	 */
	private void resetFailedAttempts() {
		// The zero is stored at once, so a restart does not restore old failures.
		this.wrongCount = 0;
		this.appSettings.setWrongPassword(this.wrongCount);
	}

	private void incrementFailedAttempts() {
		this.wrongCount++;
		this.appSettings.setWrongPassword(this.wrongCount);
	}

	/**
	 * The incoming-call banner shows only for a registered controller whose call rang while the
	 * screen was off.
	 */
	private void showIncomingCallIfActive() {
		final CallManager cSip = CallManager.getInstance(this);
		final IncomingCallController mCall = (IncomingCallController) cSip.getListener();
		if (mCall != null && !mCall.isScreenOn()) {
			this.txtIncomingCall.setVisibility(View.VISIBLE);
		}
		// The back link is hidden in call mode whether or not the banner shows.
		this.txtClosePassword.setVisibility(View.INVISIBLE);
	}

	private void setupNewPasswordUi() {
		this.txtTitle.setText(getResources().getString(R.string.passcode_newPassword));
		// The age result is cached in the field, so onBackPressedAction uses the same answer that
		// decided whether the back link is hidden.
		this.isPasswordOlderThan90Days = isPasswordOlderThan90Days();
		if (this.appSettings.isEnableReminderChangePass()
				&& this.isPasswordOlderThan90Days) {
			this.txtClosePassword.setVisibility(View.INVISIBLE);// Hide the back button
		} else {
			this.txtClosePassword.setText(getResources().getString(R.string.menu_item_back));
			this.txtClosePassword.setVisibility(View.VISIBLE);
		}
	}

	private void setupRemoveUi() {
		this.txtTitle.setText(getResources().getString(R.string.passcode_currentPassword));
		this.txtClosePassword.setText(getResources().getString(R.string.menu_item_back));
		this.txtClosePassword.setVisibility(View.VISIBLE);

	}

	/**
	 * The same UI as remove mode; both ask for the current passcode before acting.
	 */
	private void setupChangeUi() {
		this.txtTitle.setText(getResources().getString(R.string.passcode_currentPassword));
		this.txtClosePassword.setText(getResources().getString(R.string.menu_item_back));
		this.txtClosePassword.setVisibility(View.VISIBLE);
	}

	private void showMinLengthError() {
		Validator
				.showInfoDialog(PinBlockSettingsScreen.this,
								R.string.input_more_than_6_digits);

	}


	@Override
	public void onClick(View view) {
			switch (view.getId()) {
				case R.id.button_submit:
					this.onSubmit();
					break;
			}
	}


	/**
	 * Window flags let the screen show over the keyguard, turn the screen on and keep it on, and
	 * the secure window is enabled first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		active=true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.layout_passcode);
		this.passcodeManager = new SettingsPreference(PinBlockSettingsScreen.this);
		this.appSettings = AppPreferences.initInstance(PinBlockSettingsScreen.this);
		// With the passcode lock off the screen closes; finish() only schedules this, so the setup
		// below still runs.
		if (!this.passcodeManager.isPasscodeLock()) {
			finish();
		}
		bindViews();
		registerListeners();
	}
	@Override
	protected void onDestroy() {
		try {
			etPassword.removeTextChangedListener(this.textWatcher);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		active=false;
		super.onDestroy();
	}
	/**
	 * The back key is always reported as handled, whatever onBackPressedAction does for the mode;
	 * other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.onBackPressedAction();
			isKeyHandled = true;
		} else {
			isKeyHandled = super.onKeyDown(keyCode, event);
		}
		return isKeyHandled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the following onResume read the new mode and extras.
		setIntent(intent);
		if(!getIntent().getBooleanExtra(EXTRA_KEEP_STATE, false)) {
			etPassword.setText("");
		}
	}
	@Override
	protected void onPause() {
		// Paired with onActivityStart in onResume.
		OfflineManager.getInstance(PinBlockSettingsScreen.this).onActivityEnd();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
		// The count is reloaded before the mode is read, so it reflects failures stored by any
		// earlier session.
		this.wrongCount = this.appSettings.getWrongPassword();
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.handleIntentExtras(extras);
		} else {
			this.authen = "SCREEN_LOCK";
		}
		// show the soft keyboard unless the previous state is kept
		if(!getIntent().getBooleanExtra(EXTRA_KEEP_STATE, false)) {

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
	}
}
