/*
 * Drives adding or updating a mail account from a setup screen. The caller sets the email,
 * username, account type and server settings, then calls checkIncoming or checkOutgoing; each
 * shows a progress message and runs a task on the background pool. The incoming path verifies the
 * login, then updates the stored account with that email, adds a new one after a server status
 * check, or shows a failure dialog. A duplicate status opens a dialog whose buttons either report
 * USE_NEW_EMAIL or rerun the check. Results reach the caller through the AccountListener.
 */
package enc.dallas.kryptonemail.account;

import com.drasarex.sdk.log.Logger;
import android.app.Activity;
import android.content.DialogInterface;

import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;

import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.AccountOption;
import enc.dallas.kryptonemail.model.AccountType;
import enc.dallas.kryptonemail.model.ConnectionSecurity;
import enc.dallas.kryptonemail.model.ServerConfig;

public class AccountSetupController {
    public static final int ERR_DUPLICATE = 2054;
    public static final int RETRY_LIMIT = 5;
    static final String TAG = AccountSetupController.class.getSimpleName();
    ServerConfig accountSettings;
    Activity activity;
    private AccountType accountType;
    /**
     * Starts as a listener that ignores events, so events raised before setListener are dropped
     * instead of failing on a null listener.
     */
    AccountListener listener = new NoOpListener(this);
    DatabaseHelper accountStore;
    /**
     * These are the button handlers for the duplicate-email dialog: the negative button dismisses
     * it and calls resetEmail, and the positive button dismisses it and reports USE_NEW_EMAIL.
     */
    DialogInterface.OnClickListener negativeListener = new ResetEmailListener(this);
    DialogInterface.OnClickListener positiveListener = new UseNewEmailListener(this);
    LoadingScreen progressDialog;
    String email;
    private String username;

    public AccountSetupController(Activity activity) {
        this.activity = activity;
        this.accountStore = DatabaseHelper.getInstance(activity.getApplication());
    }

    /**
     * Maps a failed verifyCredentials code to a dialog and a log entry, then reports AUTHEN_FAIL.
     * Codes -4, -3, -1 and -5 have their own messages. Any other code falls to default and shows
     * the connection message; for example, -2, returned when the network is down.
     */
    void handleLoginError(int status) {
        switch (status) {
            case -4:
                Validator.showInfoDialog(this.activity, R.string.notMatchInfo);
                Logger.getInstance().logInfo(TAG, "EMAIL_SETUP_PUBLIC_MAIL_FAIL", " password or username not incorrect", "MASKINGID", AppSettings.getActivationKey());
                break;
            case -3:
                Validator.showDialog(this.activity, R.string.gmail_less_secure_access);
                Logger.getInstance().logInfo(TAG, "EMAIL_SETUP_PUBLIC_MAIL_FAIL", this.email + ": cannot login due to less secure access is off.", "MASKINGID", AppSettings.getActivationKey());
                break;
            case -1:
                Validator.showInfoDialog(this.activity, R.string.inforIncorrect);
                Logger.getInstance().logInfo(TAG, "EMAIL_SETUP_PUBLIC_MAIL_FAIL", "Email and pass is not match", "MASKINGID", AppSettings.getActivationKey());
                break;
            case -5:
                Validator.showDialog(this.activity, R.string.no_connection_message);
                Logger.getInstance().logInfo(TAG, "EMAIL_SETUP_PUBLIC_MAIL_FAIL", this.email + ": Require internet", "MASKINGID", AppSettings.getActivationKey());
                break;
            default:
                Validator.showDialog(this.activity, R.string.has_connection_message);
                Logger.getInstance().logInfo(TAG, "EMAIL_SETUP_PUBLIC_MAIL_FAIL", this.email + ": cannot login due to less secure access is off.", "MASKINGID", AppSettings.getActivationKey());
                break;
        }
        this.listener.onAccountEvent(AccountEvent.AUTHEN_FAIL);
    }

    /**
     * Used when findAccountId already knows the email. It rewrites the stored account record and
     * its server settings under the same id instead of inserting, then reports ACCOUNT_UPDATED.
     */
    void updateAccount(int id) {
        AccountConfig account = this.accountStore.getAccount(id);
        account.setName(this.username);
        account.setServer(this.email);
        account.setEmail(this.accountSettings.getSmtpHost());
        account.setSignature(this.accountType.name());
        this.accountStore.updateAccount(id, account);
        this.accountStore.updateServer(id, this.accountSettings);
        this.listener.onAccountEvent(AccountEvent.ACCOUNT_UPDATED);
    }

    /**
     * Posts to the UI thread only while the activity is alive, so a task that finishes after the
     * screen closes shows nothing.
     */
    private void showMessage(int resourceId) {
        if (Validator.isActivityAlive(this.activity)) {
            this.activity.runOnUiThread(new LazyScreenTask(this, resourceId));
        }
    }

    /**
     * Asks EmailUtils for a status for this email before inserting anything. A status of 0 or 1000
     * adds the account and reports ADDED_ACCOUNT. 2054 opens the duplicate dialog and sends no
     * event until a button is pressed. Any other value, say 500, shows the connection message and
     * reports AUTHEN_FAIL.
     */
    void handleConnectResult(ServerConfig config) {
        int status = EmailUtils.fetchStatusCode(this.activity, this.email, 0);
        switch (status) {
            case 0:
            case 1000:
                addAccount(config);
                this.listener.onAccountEvent(AccountEvent.ADDED_ACCOUNT);
                return;
            case ERR_DUPLICATE /*2054*/:
                showDuplicateDialog();
                return;
            default:
                Validator.showInfoDialog(this.activity, R.string.has_connection_message);
                Logger.getInstance().logInfo(TAG, "EMAIL_SETUP_PUBLIC_MAIL_FAIL", this.email + " " + status, "MASKINGID", AppSettings.getActivationKey());
                this.listener.onAccountEvent(AccountEvent.AUTHEN_FAIL);
                return;
        }
    }

    private void addAccount(ServerConfig config) {
        // The server row is stored under the id that insertAccount returns, so the account must be
        // inserted first.
        AccountConfig account = buildAccountRecord(config);
        int id = this.accountStore.insertAccount(account);
        this.accountStore.insertServer(id, config);
        // Only PUBLIC and EXCHANGE accounts get a default options row; accounts of other types are
        // stored without one.
        if (this.accountType == AccountType.PUBLIC || this.accountType == AccountType.EXCHANGE) {
            this.accountStore.insertAccountOptions(id, createDefaultSettings(config));
        }
    }

    private AccountOption createDefaultSettings(ServerConfig server) {
        String fiveMin = AccountOption.fiveMin;
        String star = server.getClientCert();
        return new AccountOption(fiveMin, fiveMin, Boolean.valueOf(true), Boolean.valueOf(true), Boolean.valueOf(true), star, 7, star, 5000, 7, Boolean.valueOf(false), Boolean.valueOf(false), true, star);
    }

    private void showDuplicateDialog() {
        if (Validator.isActivityAlive(this.activity)) {
            this.activity.runOnUiThread(new ShowDuplicateDialogTask(this));
        }
    }

    private AccountConfig buildAccountRecord(ServerConfig config) {
        String signature = this.activity.getString(R.string.default_signature);
        String host = config.getSmtpHost();
        String type = this.accountType.name();
        return new AccountConfig(this.email, this.username, host, signature, 7, true, type);
    }

    /**
     * Shows the incoming-check progress, then, on the pool, tests whether the email is already
     * stored before running checkIncoming again.
     */
    final void resetEmail() {
        showIncomingProgress();
        BackgroundExecutor.submitToPool(new IncomingVerifyTask(this));
    }

    final void showConnectionError() {
        Validator.showInfoDialog(this.activity, R.string.has_connection_message);
    }

    final boolean testOutgoing(ServerConfig config) {
        String authMethod = config.getAuthMethod();
        String domain = config.getDomain();
        // Plain smtp is chosen when the auth method is NONE or the domain value is "25"; every
        // other combination uses smtps. For example, a non-NONE auth method with domain "465"
        // gives smtps, and the same method with domain "25" gives smtp. getAllowSelfSigned must
        // not return null, since it is unboxed.
        String protocol = (authMethod.equals(ConnectionSecurity.NONE.name()) || domain.equals("25")) ? "smtp" : "smtps";
        return new EmailServerHelper().testSmtpConnection(config.getPassword(), config.getDomain(), config.getHost(), config.getUsername(), authMethod, config.getAllowSelfSigned().booleanValue(), protocol);
    }

    /**
     * Can be called from a background task: the dismissal is posted to the UI thread, and it is
     * skipped if the activity is gone.
     */
    final void hideProgress() {
        if (Validator.isActivityAlive(this.activity)) {
            this.activity.runOnUiThread(new DismissProgressTask(this));
        }
    }

    private void showIncomingProgress() {
        showMessage(R.string.check_incoming_setting);
    }

    /**
     * Call this only after setEmail, setUsername, setProtocol and setAccountSettings, because the
     * task and the methods it reaches read those fields.
     */
    public void checkIncoming() {
        showIncomingProgress();
        BackgroundExecutor.submitToPool(new IncomingCheckTask(this));
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    public void setAccountSettings(ServerConfig serverConfig) {
        this.accountSettings = serverConfig;
    }

    public void setProtocol(AccountType protocol) {
        this.accountType = protocol;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The task reads accountSettings on the pool, and its outcome is sent to onAccountUpdate.
     */
    public void checkOutgoing() {
        showMessage(R.string.check_outgoing_setting);
        BackgroundExecutor.submitToPool(new OutgoingCheckTask(this));
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    /**
     * Only hides the progress dialog; no account data is written here.
     */
    public void finishSetup() {
        hideProgress();
    }

    /**
     * Returns -2 when there is no network and -1 when the username and email differ, ignoring
     * case. Only when they match does it try a login with the config's SMTP fields and return that
     * result, which IncomingCheckTask compares with EmailServerHelper.statusOk.
     */
    int verifyCredentials(ServerConfig config) {
        if (!Validator.isNetworkConnected(this.activity)) {
            return -2;
        }
        if (this.username.equalsIgnoreCase(this.email)) {
            return new EmailServerHelper().checkLogin(config.getSmtpUser(), config.getSmtpPass(), config.getClientCert(), config.getSmtpHost(), config.getProxyPort(), config.getDraftsFolder());
        }
        return -1;
    }
}
