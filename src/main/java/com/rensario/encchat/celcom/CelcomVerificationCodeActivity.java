/*
 * Final step of phone verification: it shows the full number taken from the intent, displays a
 * one-time code that can come from the intent, an incoming SMS or the server, and routes the user
 * on once verified. loadPhoneNumberFromIntent stores the number, registers the local SMS receiver
 * and starts a fifteen-minute one-shot Timer running CountdownTask. Done and the resend link both
 * check connectivity first: resend asks for confirmation, and Done starts VerifyCodeRunnable on a
 * new thread. Loading state and dialogs are posted to the UI thread. completeVerification marks
 * the phone verified and opens the main screen, the payment screen or profile setup, depending on
 * profile and account state; onDestroy cancels the timer and unregisters the receiver.
 */
package com.rensario.encchat.celcom;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ContactSyncHelper;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import app.settings.SettingsCache;
import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.PaymentScreenFragment;

import java.util.Timer;
import java.util.TimerTask;

public class CelcomVerificationCodeActivity extends BaseActivity implements View.OnClickListener {

    static final String logTag = CelcomVerificationCodeActivity.class.getSimpleName();

    /**
     * 15 * 60 * 1000 = 900000 ms, used as a single delay passed to Timer.schedule.
     */
    private static final long RESEND_TIMEOUT_MS = 15 * 60 * 1000;

    private static final boolean DEBUG_MODE = false;

    /**
     * Actions of the broadcasts fired by the sent and delivered PendingIntents in sendSms.
     */
    private static final String ACTION_SMS_SENT = "SMS_SENT";

    private static final String ACTION_SMS_DELIVERED = "SMS_DELIVERED";

    private TextView phoneNumberText;

    private TextView resendCodeText;

    private String otpCode;

    EditText verifyCodeField;

    String fullPhoneNumber;

    private String messageId;

    String accountId;

    private Timer resendTimer;

    private TimerTask resendTimerTask;

    /**
     * Registered with LocalBroadcastHelper for "BRC_ON_SMS_RECEIVE" in registerSmsReceiver and
     * unregistered in onDestroy.
     */
    BroadcastReceiver smsReceiver = new SmsReceiver(this);

    private final static int doneMenuId = 1;

    /**
     * Initialized when the activity object is constructed, before onCreate runs.
     */
    private AppPreferences appSettings = AppPreferences.initInstance(this);

    LoadingScreen loadingDialog;

    /**
     * Maps server status codes: -2 posts a connection-error toast, 6003 shows the resend-limit
     * message, and any other code is ignored.
     */
    private void handleOtpResponse(final JsonResultHandler response) {

        switch (response.getStatusCode()) {
            case -2:
                runOnUiThread(new ConnectionErrorToastRunnable(this));
                break;

            case 6003:
                CelcomProfileHelper.showResendExceeded(this);
                break;

            default:

        }
    }


    private void postToUiThread(Runnable command) {
        runOnUiThread(command);
    }


        /**
         * Posts the text update, so displayOtp can be called from background threads as well as
         * the UI thread.
         */
        private void displayOtp(final String code) {
            postToUiThread(new SetCodeTextRunnable(this, code));

        }


    final void parseOtpFromMessage(String phone, String contents) {
        contents = contents.trim();

        // The code is the last four characters of the trimmed message; for example, "Your code is
        // 4821" gives "4821".
        String code = contents.substring(contents.length() - 4, contents.length());

        try {
            // parseInt only validates the code. A non-numeric tail such as "code" is logged, and
            // nothing is stored or shown.
            Integer.parseInt(code);
            appSettings.setDigit(code);
            displayOtp(code);

        } catch (NumberFormatException e) {
            AppLogger.logException(logTag, e);
        }
    }



    int verifyOtpWithServer(final String code) {

        // Returns -1 when the request or the parsing throws; otherwise it returns the server's
        // status code.
        int status = -1;

        try {
            // Uses the messageId taken from the intent or from the last
            // handleVerificationResponse, together with the full number.
            String response = ServerApi.requestOtpVerify(messageId, fullPhoneNumber, code);

            JsonResultHandler handler = new JsonResultHandler(response);

            status = handler.getStatusCode();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }


    final void handleVerificationResponse(String accountId, String oneTimePass) {
        String response = ServerApi.requestCountryLogin(accountId, oneTimePass, this);

        JsonResultHandler responseText = new JsonResultHandler(response);

        if (responseText.hasError()) {

            handleOtpResponse(responseText);

        } else {
            // Keeps only the last four characters of MESSAGE; for example, "ABC98765" becomes
            // "8765". A value shorter than four, including the "" default, is not displayed.
            // MESSAGE_ID still replaces messageId in that case.
            otpCode = responseText.getString("MESSAGE", "");

            if (otpCode.length() >= 4) {
                otpCode = otpCode.substring(otpCode.length() - 4);

                displayOtp(otpCode);
            }


            messageId = responseText.getString("MESSAGE_ID", "");

        }
    }

    private void sendSms(String number, String content) {
        SmsManager manager = SmsManager.getDefault();

        // Both PendingIntents use request code 0 and flags 0.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_SMS_SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_SMS_DELIVERED), 0);
        manager.sendTextMessage(number, null, content, sentPI, deliveredPI);
    }

    private void loadPhoneNumberFromIntent() {
        Bundle extras = getIntent().getExtras();
        // Without extras no number is set, no receiver is registered and no timer starts.
        if (extras != null) {
            String phoneNumber = extras.getString("NUMBER");

            // Country code and number are joined without a separator; for example, "44" and
            // "7700900123" give "447700900123", which is shown as "+447700900123".
            fullPhoneNumber = extras.getString("COUNTRY_CODE_NUMBER") + phoneNumber;

            appSettings.setMsisdn(fullPhoneNumber);




            phoneNumberText.setText("+" + fullPhoneNumber);
            accountId = AppPreferences.initInstance(this).getSCountry();

            registerSmsReceiver();

            otpCode = extras.getString("OTP");
            messageId = extras.getString("MESSAGE_ID");

            displayOtp(otpCode);

            scheduleResendTimer();
        }
    }

    private void registerSmsReceiver() {
        LocalBroadcastHelper.getInstance()
                .registerReceiver(this, smsReceiver, "BRC_ON_SMS_RECEIVE", null);
    }

    private void cancelResendTimer() {
        if (resendTimerTask != null) {
            resendTimerTask.cancel();
        }

        if (resendTimer != null) {
            resendTimer.cancel();
        }

        // A TimerTask can be scheduled only once and a cancelled Timer cannot schedule again, so
        // both are dropped and scheduleResendTimer will build fresh ones.
        resendTimerTask = null;
        resendTimer = null;

    }

    private void scheduleResendTimer() {
        // Existing objects are reused, so cancelResendTimer must run before rescheduling;
        // scheduling the same TimerTask twice throws IllegalStateException.
        if (resendTimerTask == null) {
            resendTimerTask = new CountdownTask(this);
        }

        if (resendTimer == null) {
            resendTimer = new Timer();
        }

        // One-shot: the task runs once after RESEND_TIMEOUT_MS and does not repeat.
        resendTimer.schedule(resendTimerTask, RESEND_TIMEOUT_MS);
    }

    final void showTimeoutDialog() {

        // The dialog is built only while the activity is alive. Showing it is posted to the UI
        // thread, so this method can also be called from the Timer's own thread.
        if (Validator.isActivityAlive(this)) {
            StatusDialogBuilder dialogBuilder = new StatusDialogBuilder(100, this);

            dialogBuilder.setMessage(getString(R.string.verification_code_timeout));
            dialogBuilder.setPositiveButton(getString(R.string.ok), new RetryDialogListener(this));
            postToUiThread(new ShowAlertRunnable(this, dialogBuilder));
        }

    }

    final void openPhoneVerification() {

        // CLEAR_TOP brings back an existing phone-verification instance in the task and closes the
        // activities above it, instead of stacking a new copy.
        ActivityLauncher.start(this, CelcomVerificationPhoneActivity.class, null,
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private void onResendRequested() {
        // Without a network a toast is shown. Otherwise the user must confirm in a dialog before a
        // new code is requested.
        if (!ChatService.isNetworkConnected(this)) {
            Validator.showToast(this, R.string.no_connection_message);

        } else {
            showResendConfirmDialog();
        }
    }

    private void showResendConfirmDialog() {
        if (Validator.isActivityAlive(this)) {
            StatusDialogBuilder dialogBuilder = new StatusDialogBuilder(100, this);

            dialogBuilder.setMessage(getString(R.string.dg_content_resend_code));
            dialogBuilder.setPositiveButton(getString(R.string.ok), new ResendClickListener(this));
            postToUiThread(new ShowPromptRunnable(this, dialogBuilder));
        }
    }

    private void requestNewCode() {
        showLoading();
        // The request runs on its own thread. showLoading posts its UI work, so calling it here is
        // not tied to a particular thread.
        Thread thread = new Thread(new VerifyCodeRunnable(this));
        thread.start();
    }



    final void completeVerification() {

        // The phone is marked verified before routing, on every path.
        saveVerifiedSession();

        if (appSettings.isProfileCreated()) {

            OfflineManager offManager = OfflineManager.getInstance(this);
            offManager.setPendingLock(true);

            AccountStatus accountStatus = AccountStatus.loadFromPreferences(getApplicationContext());

            // Inactive accounts, and active accounts on the LITE edition, get the main screen with
            // add-contact on top. Every other case opens PaymentScreenFragment in a cleared task,
            // with IS_EXPIRED set to true.
            if (accountStatus.isStatusInactive() || (accountStatus.isStatusActive() && AppEdition.getEdition() ==
                    EditionType.LITE)) {

                ActivityLauncher.start(this, MainActivity.class, null,
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityLauncher.start(this,AddContactActivity.class,null);

            } else {

                Intent intent = new Intent(this, PaymentScreenFragment.class);

                Bundle data = new Bundle();
                data.putBoolean("IS_EXPIRED", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtras(data);

                startActivity(intent);
            }

        } else {
            // Without a profile, the number is sent to the server and profile setup opens in a
            // cleared task.
            savePhoneNumber();
            openSetupProfile();
        }

        // Runs after whichever branch was taken, and is posted to the UI thread.
        finishVerificationFlow();
    }

    private void finishVerificationFlow() {

        postToUiThread(new SessionStartRunnable(this));
    }

    private void savePhoneNumber() {
        // the profile is not set up yet, so keep the verified phone number
        ContactProfileHelper.sendMsisdnToServer(this, fullPhoneNumber);
    }


        private void sendVerificationSms() {
            int code = AppUtils.randomCode();
            String message = getString(R.string.verify_sms);
            // Every "[CODE]" in the verify_sms string is replaced by the random number; for
            // example, a code of 1234 turns "[CODE]" into "1234".
            message = message.replace("[CODE]", Integer.toString(code));

            sendSms(fullPhoneNumber, message);

            AppLogger.logDebug(logTag, String.format("Send to: %s", fullPhoneNumber));
        }



    private void openSetupProfile() {

        ActivityLauncher.start(this, CelcomSetupProfileActivity.class, null,
                Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        finish();
    }

    private void saveVerifiedSession() {

        ContactSyncHelper syncHelper = new ContactSyncHelper(this);
        // Updates the contact sync state with the stored owner name, then sets the verification
        // flags.
        syncHelper.updateState(AppPreferences.initInstance(this).getOwnerName());

        syncHelper.setVerificationState(true, false);
        SettingsCache.setPhoneVerified(true);
    }

    private void showLoading() {
        // Creates the dialog lazily. The UI work is posted through runOnUiThread.
        if (loadingDialog == null) {
            loadingDialog = new LoadingScreen(this);
        }

        runOnUiThread(new StopCountdownRunnable(this));
    }

    final void hideLoading() {
        if (loadingDialog != null) {

            runOnUiThread(new StartCountdownRunnable(this));
        }
    }

    @Override
    public void initViews() {

        setContentView(R.layout.activity_celcom_verification_code);

        phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
        verifyCodeField = (EditText) findViewById(R.id.edt_verify_code);

        // Runs after the number and code views are found, because it writes to them. It runs
        // before resendCodeText is assigned and does not use that view.
        loadPhoneNumberFromIntent();

        resendCodeText = (TextView) findViewById(R.id.tv_resend_code);
    }

    @Override
    public void initContent() {

        resendCodeText.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == resendCodeText.getId()) {
            onResendRequested();


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem doneMenuItem = menu.add(0, doneMenuId, 1, getResources().getString(R.string.done));
        doneMenuItem.setShowAsAction(6);

        // Returns true without calling super, so the Done item is the only one added here.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the pending timer and unregisters the SMS receiver from loadPhoneNumberFromIntent
        // before the superclass teardown.
        cancelResendTimer();
        LocalBroadcastHelper.getInstance().unregisterReceiver(this, smsReceiver);

        hideLoading();
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case doneMenuId:
                // Done calls requestNewCode only when a network is present; otherwise it shows a
                // toast.
                if (!ChatService.isNetworkConnected(this)) {
                    Validator.showToast(this, R.string.no_connection_message);

                } else {

                    requestNewCode();
                }

                break;

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
