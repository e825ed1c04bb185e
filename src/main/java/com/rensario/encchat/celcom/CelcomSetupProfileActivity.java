/*
 * Collects a passcode, entered twice, and an optional name, then completes account setup. Editing
 * either passcode field enables the Done item once both fields hold at least six characters.
 * Tapping Done compares the two and, on a match, shows a dialog whose cancel listener receives the
 * passcode. submitProfile checks connectivity, shows the loading dialog and runs
 * ProfileSetupRunnable on a new thread. The ProfileListener callbacks finish the flow: onSuccess
 * stores the hashed passcode and setup flags, saves the name, refreshes the account, then replaces
 * the task with the main screen with add-contact on top; onFailure posts an error runnable to the
 * UI thread.
 */
package com.rensario.encchat.celcom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.emoji.AppDialog;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.utils.TextColorUtils;

import app.settings.SettingsCache;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationUtility;

public class CelcomSetupProfileActivity extends BaseActivity implements TextWatcher,
        ProfileListener {

    static final String logTag = CelcomSetupProfileActivity.class.getSimpleName();

    private static final int doneMenuId = 1;

    /**
     * Created on the first showLoading and reused after that; dismissLoading posts nothing while
     * it is still null.
     */
    LoadingScreen loadingDialog;

    private EditText passwordField;

    private EditText confirmPasswordField;

    private EditText nameField;

    private AppPreferences appSettings;

    private SettingsPreference sessionManager;

    /**
     * When set, its listener is cleared in onDestroy.
     */
    CelcomProfileHelper registrationTask;

    private TextView maskingIdText;

    /**
     * Null until onCreateOptionsMenu builds it. onTextChanged checks for this because text events
     * can arrive before the menu exists.
     */
    private MenuItem[] menuItems;



    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void showPasscodeConfirm(final String passcode) {
        AppDialog dialog = new AppDialog(this, 4);
        // The passcode is handed to the dialog's cancel listener rather than read again from the
        // fields later.
        dialog.setCancelListener(new ProfileSetupCallback(this, passcode));
        dialog.show();
    }

    void submitProfile(String selUsername) {
        if (Validator.isNetworkConnected(this)) {
            showLoading();
            registerWithServer(selUsername);
        } else {
            Validator.showToast(this, R.string.no_connection_message);
        }

    }



        private void registerWithServer(String selUsername) {

            // Registration runs off the UI thread; the runnable holds this activity and the chosen
            // name.
            Thread thread = new Thread(new ProfileSetupRunnable(this, selUsername));
            thread.start();
        }



    @Override
    public void initViews() {

        setContentView(R.layout.activity_celcom_setup_profile);
        passwordField = (EditText) findViewById(R.id.edtSetPassword);
        confirmPasswordField = (EditText) findViewById(R.id.edtConfirmPassword);
        nameField = (EditText) findViewById(R.id.edtSetName);
        maskingIdText = (TextView) findViewById(R.id.txtMaskingID);

        // AppPreferences and SettingsPreference are kept for saveCredentials. The masking ID is
        // shown only if an AccountStatus is stored.
        appSettings = AppPreferences.initInstance(this);

        sessionManager = SettingsPreference.getInstance(this);

        AccountStatus accountStatus = AccountStatus.loadFromPreferences(this);
        if (accountStatus != null) {
            maskingIdText.setText(accountStatus.getMaskingId());
        }

        disableHomeUp();

    }

    @Override
    public void initContent() {

        // Only the two passcode fields are watched; the name field has no effect on the Done item.
        passwordField.addTextChangedListener(this);
        confirmPasswordField.addTextChangedListener(this);
    }

    private void verifyPasscodeMatch() {
        String phone = passwordField.getText().toString();
        String confirmPhone = confirmPasswordField.getText().toString();

        // The comparison is exact, so "123456" and "123456 " count as different and produce the
        // mismatch toast.
        if (confirmPhone.equals(phone)) {
            showPasscodeConfirm(phone);
        } else {
            Validator.showToast(this, R.string.passcode_notmatch);
        }
    }

    @Override
    public void onSuccess() {
        completeSetup();
    }

    /**
     * Runs in a fixed order: store credentials and flags, save the name, refresh the account, hide
     * the loading dialog, then finish this screen and navigate on.
     */
    private void completeSetup() {
        saveCredentials();
        registerName();
        resetActivation();
        dismissLoading();
        finishSetup();
    }

    private void resetActivation() {

        ActivationUtility serverUtility = new ActivationUtility(this.getApplicationContext());
        serverUtility.refreshAccount();
    }

    private void openMainScreens() {

        // NEW_TASK together with CLEAR_TASK empties the existing task so that MainActivity becomes
        // its root. AddContactActivity is then started on top of it.
        ActivityLauncher.start(this, MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        ActivityLauncher.start(this,AddContactActivity.class,null);
    }

    private void finishSetup() {

        OfflineManager offManager = OfflineManager.getInstance(this);
        offManager.setPendingLock(true);

        finish();

        openMainScreens();
    }

    private void saveCredentials() {
        // Only the Base64-encoded SHA-256 digest of the passcode goes into SettingsCache, never
        // the typed text.
        String encryptedPass = CryptoUtils.sha256Base64(passwordField.getText().toString());


        SettingsCache.setPinEnabled(true);
        SettingsCache.setCachedString(encryptedPass);

        // this is the start time that the user completed profile setup
        long startTime = System.currentTimeMillis();

        // Stored as milliseconds since the epoch.
        appSettings.setProfileSetupTime(startTime);

        appSettings.setProfileCreated(true);
        sessionManager.setPasscode(true);
        sessionManager.setRegisterSuccessful(true);
    }


    private void registerName() {
        // Surrounding spaces are trimmed. A name that is empty after trimming, such as "  ", is
        // neither saved nor sent.
        String encodedName = nameField.getText().toString().trim();

        if (!Validator.isEmpty(encodedName)) {
            AppSettings.saveJid(encodedName);
            // The name is sent on its own thread, after AppSettings.saveJid has been called with
            // it.
            new ProfileSetupThread(this, encodedName).start();
        }
    }

    @Override
    public void onFailure() {
        showErrorOnUi();
    }

    private void showErrorOnUi() {
        // Posting through runOnUiThread lets onFailure be called from any thread, including the
        // registration thread.
        runOnUiThread(new SetupConnectedRunnable(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A one-element array holding the Done item. It starts disabled and with the same color
        // value that onTextChanged applies for the disabled state.
        menuItems = new MenuItem[1];

        menuItems[0] = menu.add(0, doneMenuId, 1, R.string.ok_button_done);
        menuItems[0].setShowAsAction(6);
        menuItems[0].setEnabled(false);

        TextColorUtils.applyColorToText(-8158333, getResources().getString(R.string.ok_button_done), menuItems[0]);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (registrationTask != null) {
            // Clears the helper's listener, when a helper is set, before the activity is torn
            // down.
            registrationTask.clearListener();
        }

        super.onDestroy();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case doneMenuId:
                verifyPasscodeMatch();
                break;
        }

        // Done is handled here, but the superclass still receives every selection.
        return super.onOptionsItemSelected(item);
    }




    private void dismissLoading() {

        // Hiding is posted through runOnUiThread, so completeSetup can reach this from a callback
        // on another thread. When no dialog was ever shown, nothing is posted.
        if (loadingDialog != null) {

            runOnUiThread(new SetupHideProgressRunnable(this));
        }

    }

    private void showLoading() {

        if (loadingDialog == null) {
            loadingDialog = new LoadingScreen(this);

        }

        loadingDialog.enableCancel();
        loadingDialog.showDialog();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (menuItems == null || menuItems[0] == null) {
            return;
        }

        String username = passwordField.getText().toString();
        String pass = confirmPasswordField.getText().toString();

        // Both fields need at least six characters. For example, lengths 5 and 6 leave Done
        // disabled, while 6 and 6 enable it. Whether the two match is checked only when Done is
        // tapped, and the text color switches together with the enabled state.
        if (username.length() >= 6 &&
                pass.length() >= 6) {
            menuItems[0].setEnabled(true);

            TextColorUtils.applyColorToText(-1, getResources().getString(R.string.ok_button_done), menuItems[0]);
        } else {
            menuItems[0].setEnabled(false);

            TextColorUtils.applyColorToText(-8158333, getResources().getString(R.string.ok_button_done), menuItems[0]);

        }
    }
}
