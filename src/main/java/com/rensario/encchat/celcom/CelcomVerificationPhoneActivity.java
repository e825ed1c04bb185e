/*
 * Collects the user's phone number and starts the server side of number verification. Picking a
 * country in the spinner updates the dialing-code label and stores a region code, and
 * PhoneNumberWatcher enables the Next menu item once the number field is not blank. Pressing Next
 * parses the text against that region and runs PhoneNumberCheckRunnable on a new thread, which may
 * ask through the number_used dialog whether to continue before calling handleNumberCheckResult.
 * On success that method opens CelcomVerificationCodeActivity with the number, country code and
 * message id in its bundle. Loading screens and dialogs reach the UI thread through small Runnable
 * classes.
 */
package com.rensario.encchat.celcom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.activities.UserLoginActivity;
import com.rensario.encchat.app.ActivityTracker;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.utils.TextColorUtils;
import enc.dallas.krypto.activation.ActivationUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user enter their phone number.
 */
public class CelcomVerificationPhoneActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
	private static final int NEXT_MENU_ITEM_ID = 1;
	private List<String> countryNames;
	private Spinner countrySpinner;
	private EditText phoneNumberField;
	MenuItem nextMenuItem;
	/**
	 * Region code of the chosen country; submitPhoneNumber uses it as the parse region, and it is
	 * also saved to AppPreferences through saveCountryCodeText.
	 */
	private String selectedCountryCode;
	private TextView countryCodeView;
    private static final String TAG = "CelcomVerificationPhoneActivity";
    /**
     * Set from the ComeFromMainAct extra, false when absent; when true, leaving through item id
     * 16908332 also opens UserLoginActivity.
     */
    private boolean comeFromMainAct = false;
    /**
     * Created lazily on the UI thread by LoadingShowRunnable, so it stays null until the first
     * posted show has run; hideLoading checks for that.
     */
    LoadingScreen loadingDialog;

    private void checkNumberOnServer(final Phonenumber.PhoneNumber number) {
        // Builds a digits-only string from country code and national number, for example 44 and
        // 7700900123 give 447700900123; the server calls use this string, while the parsed object
        // is kept for the next screen.
        final String tempPhone = String.valueOf(number.getCountryCode()) + number.getNationalNumber();
        // The check runs on a new thread, off the UI thread; PhoneNumberCheckRunnable shows the
        // loading screen itself.
        new Thread(new PhoneNumberCheckRunnable(this, tempPhone, number)).start();
    }

    private void goToVerificationCode(final Phonenumber.PhoneNumber number, final Bundle bundle) {
        // NUMBER and COUNTRY_CODE_NUMBER join the OTP and MESSAGE_ID already in the bundle, and
        // the country code is stored in preferences before the code screen starts.
        bundle.putString("NUMBER", String.valueOf(number.getNationalNumber()));
        bundle.putString("COUNTRY_CODE_NUMBER", String.valueOf(number.getCountryCode()));
        AppPreferences.initInstance(getApplicationContext()).setSCountry(String.valueOf(number.getCountryCode()));
        ActivityLauncher.start(this, CelcomVerificationCodeActivity.class, bundle);
    }

    /**
     * Called on a worker thread, either directly from PhoneNumberCheckRunnable or after the user
     * confirms the number_used dialog. It sends the login request with the saved country code text
     * and the digits-only number. On success the returned MESSAGE_ID, or an empty string when
     * absent, goes to the code screen with an empty OTP. Every path ends by hiding the loading
     * screen.
     */
    void handleNumberCheckResult(final Phonenumber.PhoneNumber number, final String validateNumber) {
        final String jsonData = ServerApi.requestCountryLogin(AppPreferences.initInstance(getApplicationContext()).getCountryCodeText(), validateNumber, this);
        final JsonResultHandler resultHandler = new JsonResultHandler(jsonData);
        if (!resultHandler.hasError()) {
            String messageId = resultHandler.getString("MESSAGE_ID", "");
            Bundle bundle = new Bundle();
            bundle.putString("OTP", "");
            bundle.putString("MESSAGE_ID", messageId);
            this.goToVerificationCode(number, bundle);
        }
        else { this.handleResponseCode(resultHandler); }
        this.hideLoading();
    }

    /**
     * Only two error statuses produce a message: 6003 shows the resend-exceeded notice and 6005
     * the previous_phone_number_required dialog. Any other failure leaves the user on this screen
     * with no message.
     */
    private void handleResponseCode(final JsonResultHandler resultHandler) {
        switch (resultHandler.getStatusCode()) {
            case 6003:
                CelcomProfileHelper.showResendExceeded(this); break;
            case 6005:
                showPreviousNumberRequired(); break;
            default: break;
        }
    }

    private void runOnUi(final Runnable r) { this.runOnUiThread(r); }

    private void setSelectedCountry(final String country) {
        // The country name from the list is mapped to a region code, which becomes the parse
        // region for the next submitPhoneNumber.
        selectedCountryCode = ActivityTracker.getCountryRegionCode(country);
        AppPreferences.initInstance(this).saveCountryCodeText(selectedCountryCode);
    }

    final void showNumberUsedDialog(final Phonenumber.PhoneNumber number, final String validatedPhone) {
        // Runs on a worker thread. The dialog is built here but shown through runOnUi, and nothing
        // is shown once the activity is no longer alive.
        if (Validator.isActivityAlive(this)) {
            final StatusDialogBuilder dialog = new StatusDialogBuilder(100, this);
            dialog.setMessage(getResources().getString(R.string.number_used));
            dialog.setNegativeButton(getResources().getString(R.string.no), new DismissDialogListener(this));
            dialog.setPositiveButton(getResources().getString(R.string.yes), new NumberUsedConfirmListener(this, number, validatedPhone));
            this.runOnUi(new ShowDialogRunnable(this, dialog));
        }
    }
    
    private boolean isAccountReady() {
        final AppPreferences prefs = AppPreferences.initInstance(this);
        final SettingsPreference settingPrefs = SettingsPreference.getInstance(this);
        // The account counts as ready only when both the login-signup flag and the registration
        // flag are set.
        return prefs.isLoginSignup() && settingPrefs.isRegisterSuccessful();
    }

    private void submitPhoneNumber() {
        final AppPreferences prefs = AppPreferences.initInstance(this);
        // The SIM serial is stored before parsing, so it is saved even when the typed number then
        // proves invalid.
        prefs.setSimSerialNumber(CelcomProfileHelper.getSimSerial((Context) this));
        final String phoneNumberStr = phoneNumberField.getText().toString();
        Phonenumber.PhoneNumber phoneNumber;
        try {
            // Text without a leading plus is read as a national number of the selected region; for
            // example "07700 900123" with region GB gives country code 44 and national number
            // 7700900123. Text that cannot be parsed, such as text with no digits, throws and
            // shows the invalid-number dialog instead.
            phoneNumber = PhoneBookUtil.parsePhoneNumber(phoneNumberStr, selectedCountryCode);
            this.checkNumberOnServer(phoneNumber);
        } catch (NumberParseException e1) {
            AppLogger.logDebug("CelcomVerificationPhoneActivity", "Can't format phone number");
            this.showInvalidNumber();
        }
    }

    private void showPreviousNumberRequired() { Validator.showDialog(this, R.string.previous_phone_number_required); }

    private void showInvalidNumber() { Validator.showInfoDialog(this, "Invalid phone number", true); }

    final void showLoading() { this.runOnUiThread(new LoadingShowRunnable(this)); }

    final void hideLoading() {
        // Nothing is posted when the loading screen was never created, so hiding before any
        // showLoading does nothing.
        if (loadingDialog != null) { this.runOnUiThread(new LoadingHideRunnable(this)); }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_celcom_verification_phone);
        countrySpinner = (Spinner)findViewById(R.id.spinner_country_phone_code);
        phoneNumberField = (EditText)findViewById(R.id.editText_PhoneNumber);
        countryCodeView = (TextView)findViewById(R.id.textview_country_code);
        countryNames = ActivityTracker.getCountryNames();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_country_textview, countryNames);
        countrySpinner.setAdapter(adapter);
        // The cast requires getCountryNames to return an ArrayList; the default position picks the
        // initial country.
        countrySpinner.setSelection(ActivityTracker.getDefaultCountryPosition(this, (ArrayList<String>)countryNames));
        final String selectedCountry = countrySpinner.getSelectedItem().toString();
        // The initial country is applied here directly, because onItemSelected is registered
        // separately in initContent.
        countryCodeView.setText("+" + ActivityTracker.getCountryDialingCode(selectedCountry));
        this.setSelectedCountry(selectedCountry);
        phoneNumberField.addTextChangedListener(new PhoneNumberWatcher(this));
    }

    @Override
    public void initContent() { countrySpinner.setOnItemSelectedListener(this); }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only marks the activity to close, so the rest of onCreate still runs when
        // offline.
        if (ActivationUtility.isOffline()) { this.finish(); }
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            comeFromMainAct = bundle.getBoolean("ComeFromMainAct", false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Adds the Next item with id 1, the id onOptionsItemSelected tests for. It starts gray and
        // disabled until PhoneNumberWatcher sees text.
        nextMenuItem = menu.add(0, 1, 1, getResources().getString(R.string.menu_item_next));
        nextMenuItem.setShowAsAction(6);
        TextColorUtils.applyColor(getResources().getColor(R.color.color_838383), nextMenuItem);
        nextMenuItem.setEnabled(false);
        return true;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Runs on every spinner change and repeats, for the new choice, the label and region
        // update that initViews made.
        final String selectedCountry = countryNames.get(position);
        countryCodeView.setText("+" + ActivityTracker.getCountryDialingCode(selectedCountry));
        this.setSelectedCountry(selectedCountry);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> arg0) {
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == 1) {
            // Without a network connection only the no_connection_message dialog appears, and
            // nothing is parsed or sent.
            if (!ChatService.isNetworkConnected(this)) {
                Validator.showInfoDialog(this, R.string.no_connection_message);
            }
            else {
                this.submitPhoneNumber();
            }
        }
        else if (itemId == 16908332) {
            this.finish();
            if (comeFromMainAct) {
                if (isAccountReady()) {
                    AppUtils.resetApplicationState(this);
                }
                ActivityLauncher.start(this, UserLoginActivity.class, null);
            }
        }

        // Every item, handled or not, is also passed to the superclass, and its return value is
        // returned.
        return super.onOptionsItemSelected(item);
    }
}
