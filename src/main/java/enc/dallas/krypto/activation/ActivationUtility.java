/*
 * Registers, logs in and refreshes the account against the server, and keeps the result on the
 * device. Each server call returns a string that JsonResultHandler checks for an error. On success
 * the reply is copied into the shared account field, mostly through parseAccountInfo. That account
 * is then serialized with setActivationStatus and handed to AppSettings.loadActivation, so
 * preferences and settings stay in step. Registration chains four steps (key generation, masking
 * id, JID fields with key upload, config details), and each step needs the one before it. A static
 * tri-state flag caches the account-unavailable preference for the offline checks.
 */
package enc.dallas.krypto.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import auth.token.TokenHolder;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.queue.SingleThreadQueue;
import com.rensario.encchat.ui.pro.ExpiryChecker;
import com.rensario.encchat.utils.GlobalNotifyActivity;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.util.XmppTokenProvider;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.encchat.chat.GcmRegistration;
import com.melvarex.UpdateInfo;
import com.melvarex.UpdateStrategy;
import com.melvarex.VersionChecker;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationUtility {
    /* Class Fields - Static */
    private static final String TAG = ActivationUtility.class.getSimpleName();

    /**
     * Tri-state cache of the account-unavailable preference. Null means it has not been read yet,
     * so isOffline loads it on first use. markMobileInvalid and markOnline write both the
     * preference and this cache, and resetOfflineCache forces a fresh read.
     */
    private static Boolean offline = null;

    /* Class Fields - Dynamic */
    Context context;

    /**
     * Set once when the class is initialized, not per instance, so getStartTime reports that
     * moment in epoch milliseconds.
     */
    private static long startTime = System.currentTimeMillis();
    /**
     * Account state shared by the instance methods. It is replaced wholesale by loadAccount,
     * fromJson, registerAccount or new AccountStatus, and several methods load it lazily and check
     * it for null first.
     */
    private AccountStatus account;
    /**
     * Assigned only by updateAccountStatus in offline mode, just before the checker is queued.
     */
    private ExpiryChecker proHandler;

    /* Constructors */
    public ActivationUtility(Context context) {
        super();
        this.context = context;
    }

    /**
     * Appends a newline after every line, including the last, so a stream holding "a" then "b"
     * gives "a\nb\n". On an IOException the text read so far is returned. The stream is closed in
     * the finally block either way. InputStreamReader without a charset uses the platform default.
     */
    public static String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Only the first character changes: "samsung" becomes "Samsung", while "Pixel" is returned as
     * is. Null and empty input both give "".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (!Character.isUpperCase(first)) {
            return Character.toUpperCase(first) + s.substring(1);
        }
        else {
            return s;
        }
    }

    /**
     * A null json gives "". If the ACCOUNT object is missing, the JSONException is caught and also
     * gives "". A missing key inside ACCOUNT gives "" through optString.
     */
    private String getXmppPassword(JSONObject json) {
        String xmppPassword = null;
        try {
            xmppPassword = json == null ? ""
                    : json.getJSONObject("ACCOUNT").optString("XMPP_PASSWORD");

        } catch (JSONException je) {
            // if error occurs when parsing JSON
            AppLogger.logDebug(TAG, "Error when get XMPP password, e: " + je);
            xmppPassword = "";
        }
        return xmppPassword;
    }

    /**
     * optString returns "" for absent keys, so a reply without one of these fields overwrites the
     * existing value with an empty string.
     */
    private void applyJidFields(AccountStatus statusObj, JSONObject json) {
        statusObj.setAccountId(json.optString("JID"));
        statusObj.setJidPassword(json.optString("JID_PASSWORD"));
        statusObj.setHost(json.optString("JID_HOST"));
        statusObj.setToken(json.optString("TOKEN"));
    }

    /**
     * First registration step. It builds a fresh account holding only the server's MASKINGID,
     * replacing any account already in memory. It persists that account, stamps the same masking
     * id on the key set and saves the keys locally. A missing MASKINGID makes getString throw,
     * which is caught and yields false.
     */
    private boolean registerAccount(KeyManager keyManager, RsaKeySet keySet) {
        boolean success = false;
        try {
            String resultString = ServerApi.requestServerHost();
            AppLogger.logInfo(TAG, "accountRegistration:page:" + resultString);
            JsonResultHandler jzHandler = new JsonResultHandler(resultString);
            if (jzHandler.hasError()) {
                AppLogger.logError(TAG, "accountRegistration:e:" + jzHandler.describe());
            } else {
                account = new AccountStatus(new JSONObject().put("MASKINGID",
                        jzHandler.getJson().getString("MASKINGID")));
                // Persisting here is required because registerAccountFromStore reloads the account
                // from preferences rather than using this field.
                AppPreferences.initInstance(context).setActivationStatus(account.toJson());
                AppSettings.loadActivation(account);
                keySet.setMaskingId(jzHandler.getJson().getString("MASKINGID"));
                keyManager.saveRsaKeySet(keySet);
                success = true;
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "accountRegistration:e:" + e);
        }
        return success;
    }

    /**
     * Fills the passphrase only while none is stored, so once it is set, later replies never
     * change it. Example: with an empty passphrase and USER_STATUS "busy", "busy" is saved; an
     * empty value or one equal to OK_AVAILABLE_TEXT is ignored. parseAccountInfo passes the
     * ACCOUNT object here.
     */
    private void applyUserStatus(JSONObject json) {
        if (!AppSettings.getPassphrase().isEmpty()) {
            return;
        }
        String userStatus = json.optString("USER_STATUS", "");
        if (!userStatus.isEmpty() && !userStatus.equals(AppConfig.OK_AVAILABLE_TEXT)) {
            AppSettings.savePassphrase(userStatus);
        }
    }

    /**
     * Second registration step. Returns false without a request when no push registration id is
     * available. It reloads the account persisted by registerAccount and adds the JID fields from
     * the reply before saving it again. The result is whether uploadToServer succeeded.
     */
    private boolean registerAccountFromStore(KeyManager keyManager, RsaKeySet keySet) {
        boolean success = false;
        String regId = new GcmRegistration(context).getRegistrationId();
        if (!Validator.isEmpty(regId)) {
            try {
                String resultString = ServerApi.requestFreeTrial(context, regId);
                AppLogger.logInfo(TAG, "accountRegistration:page");
                JsonResultHandler jzHandler = new JsonResultHandler(resultString);
                if (jzHandler.hasError()) {
                    AppLogger.logError(TAG, "accountRegistration:e:" + jzHandler.describe());
                } else {
                    account = AccountStatus.loadFromPreferences(context);
                    JSONObject json = jzHandler.getJson();
                    if (json != null) {
                        applyJidFields(account, json);
                    }
                    AppPreferences.initInstance(context).setActivationStatus(account.toJson());
                    AppSettings.loadActivation(account);
                    // The account is already persisted with the JID fields at this point, so a
                    // failed key upload still leaves them saved.
                    success = keyManager.uploadToServer(keySet);
                }
            } catch (Exception e) {
                AppLogger.logError(TAG, "accountRegistration:e:" + e);
            }
        }
        return success;
    }

    /**
     * Starts the promo sync thread only when the text parses to a positive integer. For example,
     * "3" starts it, while "0", "-1" or "abc" do nothing, because the NumberFormatException is
     * swallowed.
     */
    private void startRefreshIfNeeded(String activeStatus) {
        try {
            if (Integer.parseInt(activeStatus) > 0) {
                Thread cpt = new Thread(new ServiceStarter(this));
                cpt.start();
            }

        } catch (NumberFormatException nfe) {}
    }

    /**
     * Shows the server's maintenance text as notification 102, the same id markMobileInvalid uses.
     * A null reply or an empty or absent MAINTENANCE_MSG shows nothing.
     */
    private void notifyMaintenance(JSONObject json) {
        if (json == null) {
            return;
        }
        String msg = json.optString("MAINTENANCE_MSG");
        if (Validator.isNotEmpty(msg)) {
            GlobalNotifyActivity.showNotification(102, msg, 0L);
        }
    }

    /**
     * The prefix test is case-sensitive. With MANUFACTURER "samsung" and MODEL "SM-G950F" the
     * result is "Samsung SM-G950F", but with MODEL "samsung x1" it is "Samsung x1". Any exception
     * leaves "".
     */
    public static String getDeviceModel() {
        String model = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String m = Build.MODEL;
            if (m.startsWith(manufacturer))
                model = capitalize(m);
            else
                model = capitalize(manufacturer) + " " + m;
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Uses the same prefix rule with the release string, which normally does not start with the
     * manufacturer: "samsung" and release "10" give "Samsung 10".
     */
    public static String getOsVersion() {
        String version = "";
        try {
            String manufacturer = Build.MANUFACTURER;
            String m = Build.VERSION.RELEASE;
            if (m.startsWith(manufacturer))
                version = capitalize(m);
            else
                version = capitalize(manufacturer) + " " + m;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Static, so it uses the application instance rather than an instance context. It persists the
     * unavailable flag, updates the cache, asks ConnectionManager for the OFFLINE state and shows
     * notification 102.
     */
    public static void markMobileInvalid() {
        AppPreferences.initInstance(KryptoApplication.getInstance())
                .setAccountUnavailable(true);
        offline = true;
        ConnectionManager mgr = ConnectionManager.getInstance(KryptoApplication.getInstance());
        mgr.requestState(ConnectionState.OFFLINE);
        GlobalNotifyActivity.showNotification(
                102,
                KryptoApplication.getInstance().getString(
                        R.string.mobile_number_invalid),
                0L);
    }

    /**
     * Only clears the flag and the cache. It does not request a connection state or dismiss the
     * notification that markMobileInvalid showed.
     */
    public static void markOnline() {
        AppPreferences.initInstance(KryptoApplication.getInstance())
                .setAccountUnavailable(false);
        offline = false;
    }

    /**
     * The first call reads the preference; after that the cached value is returned until it is
     * reset or one of the mark methods sets it.
     */
    public static boolean isOffline() {
        if (offline == null) {
            offline = AppPreferences.initInstance(KryptoApplication.getInstance()).isAccountUnavailable();
        }
        return offline;
    }

    public static void resetOfflineCache() {
        offline = null;
    }

    public static long getStartTime() {
        return startTime;
    }

    // Returns 101 when the stored force version requires an update.
    private int checkForceUpdate() {
        // The force version comes from the persisted account, so it reflects the last saved server
        // config, not a live request.
        final String forceVersion = AccountStatus.loadFromPreferences(context).getForceVersion();

        String cur = AppConfig.getAppVersionName(context);

        final UpdateInfo info = new UpdateInfo();
        info.setLatestVersion(forceVersion);
        // The same value is set as both latest and minimum version, so the check compares the
        // running version against that single required version.
        info.setMinimumVersion(forceVersion);
        info.setCurrentVersion(cur);
        info.setContext(context);
        UpdateStrategy strategy = new VersionChecker();
        strategy.applyUpdate(info);

        // IdentityCallback returns whatever int it receives, so the caller sees the value
        // VersionChecker hands to compareVersion.
        return strategy.checkVersion(new IdentityCallback(this));
    }


// ------------------- INITIALIZE ACCOUNT ----------------------------

    private boolean performRegistration() {
        KeyManager keyManager = new KeyManager(context);
        RsaKeySet keySet = keyManager.generateKeys();
        AppLogger.logInfo(TAG, "accountRegistration:" + keySet);
        // The && chain runs each step only if the one before returned true. A failure stops the
        // chain, but whatever earlier steps already persisted (account JSON, saved keys) stays.
        return keySet != null
                && registerAccount(keyManager, keySet)
                && registerAccountFromStore(keyManager, keySet)
                && loadAccountDetails();
    }

    /**
     * Requests config with flag "0" and, on success, merges it in mode 2 (payment URL and flags)
     * into the account. It expects the account field to be set by the earlier registration steps,
     * because it reads account tokens before parsing.
     */
    private boolean loadAccountDetails() {
        String resultString = ServerApi.requestAppConfig(context, "0");
        AppLogger.logInfo(TAG, "accountDetails:" + resultString);
        JsonResultHandler jzHandler = new JsonResultHandler(resultString);
        if (jzHandler.hasError()) {
            AppLogger.logError(TAG, "accountDetails:" + jzHandler.describe());
            return false;
        } else {
            // Logs only whether each token is non-null, never the token values.
            AppLogger.logInfo("accountRegistration_Satay getInfo",
                    (account.getToken() != null) + "--"
                            + (account.getCentralToken() != null));

            JSONObject json = jzHandler.getJson();
            if (json != null) {
                parseAccountInfo(account, json, 2);
            }
            AppPreferences.initInstance(context).setActivationStatus(account.toJson());
            AppSettings.loadActivation(account);
            return true;
        }
    }

    private void loadAccount() {
        account = AccountStatus.loadFromPreferences(context);
    }

    /**
     * Returns 0 on success, the server status code on an error reply, and 9100 on any exception.
     * On success it merges the reply in mode 1 (tokens and XMPP password) into the stored account,
     * or into a new empty one. It also shows any maintenance notice first.
     */
    public int login(String key, String password) {
        int status = 0;
        try {
            String resultString = ServerApi.requestPasswordSync(this.context, key, password);
            AppLogger.logInfo(TAG,
                "accountLogin:page");
            JsonResultHandler jzHandler = new JsonResultHandler(resultString);

            if (jzHandler.hasError()) {
                status = jzHandler.getStatusCode();
            } else {
                loadAccount();
                if (account == null) {
                    account = new AccountStatus();
                }
                JSONObject json = jzHandler.getJson();
                notifyMaintenance(json);
                parseAccountInfo(account, json, 1);
                AppPreferences.initInstance(this.context).setActivationStatus(account.toJson());
                AppSettings.loadActivation(account);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG,
                "accountActivation_KryptoCode:e:" + e);
            status = 9100;
        }
        return status;
    }

// ---------------------------------------------------------------------------------------------

    public ActivationStatus checkOfflineStatus() {
        String accountJson = AppPreferences.initInstance(this.context).getActivationStatus();
        AppLogger.logInfo(TAG, "checkOfflineStatus:" + accountJson);
        if (accountJson == null) {
            return ActivationStatus.NOK_NOACC;
        }
        try {
            account = AccountStatus.fromJson(accountJson);
            if (checkForceUpdate() == 101) {
                return ActivationStatus.FORCE_UPDATE;
            }
            if (account.isStatusInactive()) {
                return ActivationStatus.OK;
            }
            if (account.isStatusActive()) {
                // For an active-status account the result depends on the build edition.
                if (AppEdition.getEdition() == EditionType.LITE) {
                    return ActivationStatus.OK;
                } else {
                    return ActivationStatus.NOK_EXPIRED;
                }
            } else if (account.isStatusExpired()) {
                // This check has side effects: an expired status also marks the account
                // unavailable and moves the connection to offline.
                markMobileInvalid();
                return ActivationStatus.NOK_TERMINATED;

            }
        } catch (Exception e) {
            AppLogger.logError("ActivtionUtility", "checkOfflineStatus:e:" + e);
        }
        return ActivationStatus.NOK_DEFAULT;
    }

    public String requestPage(String methodType, String operation, boolean post) {
        return "";
    }

    /**
     * Writes into the given account1, not the field. Mode 2 handles config replies (URL at top
     * level plus flags); any other mode handles token replies (XMPP password, tenant and central
     * tokens). FORCE_VERSION_ANDROID and URL are read from the top-level json, and all other
     * fields come from its ACCOUNT object. Absent keys become "" through optString.
     */
    public void parseAccountInfo(AccountStatus account1, JSONObject json, int mode) {
        JSONObject obj = null;
        try {
            obj = json.getJSONObject("ACCOUNT");
            // Runs before any field is copied, so the passphrase can be saved even if a later date
            // lookup throws.
            applyUserStatus(obj);
            AppLogger.logDebug(TAG, "Class(ActivationUtility) - Method(getAccountInfoParsing) - Line(617)");
            account1.setActivationCode(obj.optString("ACTIVATION_CODE"));
            account1.setDeviceName(obj.optString("DEVICE_NAME"));
            account1.setServiceId(obj.optString("SERVICE_ID"));
            account1.setMaskingId(obj.optString("MASKINGID"));
            account1.setAccountId(obj.optString("JID"));
            account1.setStatus(obj.optString("STATUS"));
            if (mode == 2) {
                account1.setPaymentUrl(json.optString("URL"));
                account1.setReinstallFlag(obj.optString("REINSTALL_FLAG"));
                account1.setTncReadFlag(obj.optString("TNC_READ_FLAG"));
                account1.setStatusDesc(obj.optString("STATUS_DESC"));
            } else {
                account1.setJidPassword(obj.optString("XMPP_PASSWORD"));
                account1.setToken(obj.optString("TENANTTOKEN"));
                account1.setCentralToken(obj.optString("CENTRALTOKEN"));
                account1.setJidPassword(obj.optString("XMPP_PASSWORD"));
            }
            account1.setTransactionMethodId(obj.optString("TRANSACTION_METHOD_ID"));
            account1.setForceVersion(json.optString("FORCE_VERSION_ANDROID"));
            account1.setTransactionMethod(obj.optString("TRANSACTION_METHOD"));
            // The dates are expected as objects with a "date" key. A plain string makes
            // getJSONObject throw and jumps to the catch. The catch then sets both dates from the
            // strings, but SUB_START_TIME and SUB_END_TIME are not reached and keep their previous
            // values.
            account1.setSubStartDate(obj.getJSONObject("SUB_START_DATE").optString("date"));
            account1.setSubStartTime(obj.optString("SUB_START_TIME"));
            account1.setSubEndDate(obj.getJSONObject("SUB_END_DATE").optString("date"));
            account1.setSubEndTime(obj.optString("SUB_END_TIME"));

        } catch (JSONException e1) {
            // dates may come as plain strings instead of objects
            if (obj != null) {
                try {
                    account1.setSubStartDate(obj.getString("SUB_START_DATE"));
                    account1.setSubEndDate(obj.getString("SUB_END_DATE"));
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the XMPP token cache first. It contacts the server only when stored keys exist and
     * load. forced sends "1" instead of "0". An error reply is only logged and the stored account
     * is left as it was. In offline mode the expiry checker is queued regardless of what happened
     * above.
     */
    public void updateAccountStatus(boolean forced) {
        AppLogger.logInfo(TAG, "updateAccountStatus");
        XmppTokenProvider.resetCache();
        KeyManager km = new KeyManager(context);
        if (km.hasStoredKeys()) {
            RsaKeySet keySet = km.loadKeys();
            AppLogger.logInfo(TAG, "updateAccountStatus:" + keySet);
            if (keySet != null) {
                String resultString = ServerApi.requestAppConfig(context, forced ? "1" : "0");
                // Reloads from preferences before the reply is checked, so any unsaved in-memory
                // account state is discarded.
                account = AccountStatus.loadFromPreferences(context);
                AppLogger.logInfo(TAG, "accountDetails:" + resultString);
                JsonResultHandler jzHandler = new JsonResultHandler(resultString);
                if (jzHandler.hasError()) {
                    AppLogger.logInfo(TAG, "updateAccountStatus:jzHandler.isError():"
                            + jzHandler.getStatusCode());
                } else {
                    try {
                        // The whole reply is re-parsed from the raw string, so top-level URL and
                        // FORCE_VERSION_ANDROID are available to mode 2.
                        parseAccountInfo(account, new JSONObject(resultString), 2);
                        AppPreferences.initInstance(context).setActivationStatus(account.toJson());
                        AppSettings.loadActivation(account);
                    } catch (Exception e) {
                        AppLogger.logError(TAG, "updateAccountStatus:e:" + e);
                    }
                }
            }
        }
        if (AppConfig.IS_OFFLINE_MODE) {
            proHandler = new ExpiryChecker(context);
            SingleThreadQueue.getInstance().enqueue(proHandler);
        }
    }

    /**
     * Looks for an account in memory, then in preferences, and finally runs the full registration
     * and reloads. The result is 9100 if there is still no account or an exception occurs, the
     * server code on an error reply, and 0 on success. Nothing from the reply is stored.
     */
    public int activateWithKryptoCode(String kryptoCode) {
        int status = 9100;
        if (account == null) {
            loadAccount();
            if (account == null) {
                ensureRegistered();
                loadAccount();
            }
        }
        if (account != null) {
            try {
                String resultString = ServerApi.requestKryptoCode(kryptoCode);
                AppLogger.logInfo(TAG,
                        "accountActivation_KryptoCode:page:" + resultString);
                JsonResultHandler jzHandler = new JsonResultHandler(resultString);
                if (jzHandler.hasError()) {
                    status = jzHandler.getStatusCode();
                } else {
                    status = 0;
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logError(TAG, "accStatus:e:" + e);
            }
        }
        return status;
    }

    /**
     * Returns the payment URL that mode-2 parsing stored, or null when no account can be loaded.
     */
    public String getAccountKey() {
        String url = null;
        if (account == null)
            loadAccount();
        if (account != null) {
            url = account.getPaymentUrl();
        }
        return url;
    }

    /**
     * Returns 0 when every registration step succeeds, or 9100 otherwise. registerAccount replaces
     * the account loaded here.
     */
    public int initAccount() {
        loadAccount();
        if (!ensureRegistered()) {
            return 9100;
        }
        return 0;
    }

    /**
     * Every call runs the complete registration, including generating a new key set. It does not
     * check for an existing account.
     */
    public boolean ensureRegistered() {
        return performRegistration();
    }

    /**
     * In secure mode it returns "" with no request. Otherwise it returns null on success or on an
     * exception, and the error description on an error reply. The JID is URL-encoded into the
     * [JID] placeholder, so "a@b" becomes "a%40b".
     */
    public String uploadMucKeyToServer() {
        String msg = null;
        if (AppConfig.IS_SECURE_MODE) {
            return "";
        }
        try {
            String jid = ChatService.getCurrentJid(context);
            String requestUrl = AppConfig.UPDATE_TNC_URL.replace("[JID]", URLEncoder.encode(jid,
                    "UTF-8"));
            CustomHttpClient httpClient = new CustomHttpClient();
            String resultPage = httpClient.postSimple(requestUrl, "[TOKEN]",
                    context);
            JsonResultHandler jz = new JsonResultHandler(resultPage);
            if (jz.hasError()) {
                msg = jz.describe();
            }
        } catch (Exception e) {
            AppLogger.logError("TestEncryptionClass",
                    "uploadMUCKeyToServer:e:" + e);
        }
        return msg;
    }

    /**
     * A null context returns false with no request. Only a reply without an error clears the
     * need-upload-passcode flag and returns true.
     */
    public boolean unlinkAccount() {
        boolean good = false;
        if (context != null) {
            Context ap = context.getApplicationContext();
            try {
                String resultString = ServerApi.requestLogin(ap);
                JsonResultHandler jzHandler = new JsonResultHandler(resultString);
                if (!jzHandler.hasError()) {
                    AppPreferences.initInstance(ap).setNeedUploadPasscode(false);
                    good = true;
                }
            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
        return good;
    }

    /**
     * Requests fresh tokens and merges them in mode 1 into this instance's account, using a
     * throwaway utility bound to the application context. It persists the account, then pushes the
     * central and tenant tokens to TokenHolder before reloading settings. An error reply or an
     * exception returns false.
     */
    public boolean refreshAccount() {
        boolean good = true;
        try {
            String resultString = ServerApi.requestToken(KryptoApplication.getInstance());
            JsonResultHandler jzHandler = new JsonResultHandler(resultString);
            if (!jzHandler.hasError()) {
                if (account == null)
                    loadAccount();
                JSONObject json = jzHandler.getJson();
                new ActivationUtility(KryptoApplication.getInstance()).parseAccountInfo(account, json, 1);
                AppPreferences.initInstance(KryptoApplication.getInstance()).setActivationStatus(account.toJson());
                TokenHolder.getInstance().setToken(account.getCentralToken(), account.getToken());
                AppSettings.loadActivation(account);
            } else {
                good = false;
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
            good = false;
        }
        return good;
    }

    /**
     * Returns UNREAD_TNC only when the stored flag is null or "0". Any other flag, such as "1",
     * and any exception yield NOK_DEFAULT, and no stored JSON yields NOK_NOACC.
     */
    public ActivationStatus checkTnc() {
        String accountJson = AppPreferences.initInstance(this.context).getActivationStatus();
        AppLogger.logInfo(TAG, "checkTNC:" + accountJson);
        if (accountJson == null) {
            return ActivationStatus.NOK_NOACC;
        }
        try {
            account = AccountStatus.fromJson(accountJson);

            if (account.getTncReadFlag() == null || account.getTncReadFlag().equals("0")) {
                return ActivationStatus.UNREAD_TNC;
            }
        } catch (Exception e) {
            AppLogger.logError("ActivtionUtility", "checkTNC:e:" + e);
        }
        return ActivationStatus.NOK_DEFAULT;
    }

    public void openGettingStarted() {
        Intent intent = new Intent(context, GettingStartedActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the URL in a browser only when STATUS_CODE is 1000 and URL is present. A null reply or
     * a JSON failure leaves paymentUrl null, so nothing opens.
     */
    public void showWebPayment() {
        String resultString = requestPage("PROFILE", "generateTokenURL", true);
        AppLogger.logInfo(TAG, "Server respond result:" + resultString);

        //To show the payment web page
        String paymentUrl = null;
        if (resultString != null) {
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(resultString);
                int success = Integer.parseInt(jsonObj.getString("STATUS_CODE"));
                if(success == 1000)
                    paymentUrl =jsonObj.getString("URL");
            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else
            AppLogger.logError(TAG,
                    "showWebPayment:e:Couldn't get any data from the url");
        if (paymentUrl != null) {
            Intent paymentIntent = new Intent(Intent.ACTION_VIEW);
            paymentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            paymentIntent.setData(Uri.parse(paymentUrl));
            context.startActivity(paymentIntent);
        }
    }

    /**
     * Tries Wi-Fi, then mobile, then the active network, and returns true at the first one that is
     * connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        mWifi = connManager.getActiveNetworkInfo();
        return (mWifi != null && mWifi.isConnected());
    }

    /**
     * Only logs the two stored update flags; it takes no action on them.
     */
    public void checkAppVersionUpdate() {
        ActivationPreferences activationPreferences = new ActivationPreferences(context);
        AppLogger.logInfo(TAG, "checkAppVersionUpdate:Force Update: " + activationPreferences.getForceUpdate());
        AppLogger.logInfo(TAG, "checkAppVersionUpdate:Update Available: " + activationPreferences.getUpdateAvailable());
    }

    /**
     * The context must be an Activity, because the dialog is posted with runOnUiThread through a
     * cast. Date(String) throws IllegalArgumentException for text it cannot parse. The dialog
     * appears only once the current time is after the stored end timestamp.
     */
    public void checkAccountExpiry() {
        ActivationPreferences activationPreferences = new ActivationPreferences(context);
        AccountStatus st = activationPreferences.loadAccountStatus();
        String date_string = st.getSubEndTimestamp();
        if (date_string != null) {
            Date end = new Date(date_string);
            Date todayDate = new Date();
            // compare two Dates whether expired or not
            if (todayDate.after(end)) {
                ((Activity) context).runOnUiThread(new ExpiredDialogTask(this));
            }
        }
    }

    /**
     * The context must be an Activity; the dialog is built on the UI thread by InactiveDialogTask.
     */
    public void showInactiveDialog() {
        ((Activity) context).runOnUiThread(new InactiveDialogTask(this));
    }

}
