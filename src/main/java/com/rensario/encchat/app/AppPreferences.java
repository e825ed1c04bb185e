/*
 * Keeps the app's persistent state in one private SharedPreferences file, exposed as a
 * process-wide singleton. That state includes identity values, tokens, PIN and passcode flags,
 * sync timestamps, and lists and maps serialized to JSON. initInstance must run before
 * getInstance, which throws until then. Most setters stage their value on one shared Editor and
 * commit it synchronously, while getters read the SharedPreferences directly with a per-key
 * default. Structured values are written as JSON text through Gson or org.json, and their readers
 * return a new empty collection when the key is absent.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.model2.GcmRegistration;
import com.rensario.encchat.model2.TimedText;
import com.rensario.encchat.notification.ActionItem;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.promo.PromoCampaign;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {
    private final static String LOG_TAG = "AppPreferences";
    /**
     * Name of the backing preferences file; renaming it would leave every previously stored value
     * behind in the old file.
     */
    private static final String PREFS_NAME = "com.mtouche_preferences";
    /**
     * Null until initInstance runs; getInstance depends on it being set.
     */
    private static AppPreferences instance;
    private SharedPreferences prefs;
    /**
     * One Editor shared by most setters, so anything staged on it is flushed by whichever setter
     * commits next on this editor, including clearAll.
     */
    private SharedPreferences.Editor editor;
    /**
     * Through initInstance this is the application context, so the singleton does not keep an
     * Activity alive; only getSessionPassword reads it.
     */
    private Context context;

    private static final String TRACKING_INSTALLED_KEY = "TrackingInstalled";

    /**
     * Public, so code can build extra instances beside the singleton; each has its own Editor over
     * the same file.
     */
    public AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Throws IllegalStateException until initInstance has created the instance.
     */
    public static AppPreferences getInstance() {
        if (instance == null)
            throw new IllegalStateException(
                    "You have to call getInstance with context to init preference first!"
            );
        return instance;
    }

    /**
     * Creates the instance on the first call from the application context; later calls ignore
     * their argument and return the existing instance.
     */
    public static AppPreferences initInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(context.getApplicationContext());
                }
            }
        }

        return instance;
    }


    public void setBackupFileName(String value) {
        editor.putString("BackupFileName", value);
        editor.commit();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until markFirstRunDone writes
        // false.
        return prefs.getBoolean("FirstRun", true);
    }

    public void markFirstRunDone() {
        // Uses a fresh editor rather than the shared one, and so does resetFirstRun.
        prefs.edit().putBoolean("FirstRun", false).commit();
    }

    public void setSdList(String value) {
        editor.putString("SDList", value);
        editor.commit();
    }

    public void resetFirstRun() {
        prefs.edit().putBoolean("FirstRun", true).commit();
    }

    public void setMail(String value) {
        editor.putString("Mail", value);
        editor.commit();
    }

    public String getContactLoop() {
        return prefs.getString("CONTACTLOOP", null);
    }

    public void setFriendRequestsString(String value) {
        editor.putString("friendRequestsString", value);
        editor.commit();
    }

    public long getLastChangePasscode() {
        // With no stored value the current time is returned, so elapsed time since the last
        // passcode change computes to roughly zero on an install that never set it.
        return prefs.getLong("LastChangePasscode", System.currentTimeMillis());
    }

    public void setTextShared(String value) {
        editor.putString("TextShared", value);
        editor.commit();
    }

    public void clearOwnKeyData() {
        editor.remove("OwnKeyData");
        editor.commit();
    }

    public void setCurrentSecureNote(String value) {
        editor.putString("CurrentSecureNote", value);
        editor.commit();
    }

    public String getOwnKeyData() {
        return prefs.getString("OwnKeyData", null);
    }

    public void setCurrentGroupName(String value) {
        editor.putString("CurrentGroupName", value);
        editor.commit();
    }

    public String getActivationStatus() {
        return prefs.getString("ActivationStatus", null);
    }

    public void setImei(String value) {
        editor.putString("IMEI", value);
        editor.commit();
    }

    public String getUserPassObj() {
        return prefs.getString("USERPASSOBJ", null);
    }

    public void setImsi(String value) {
        editor.putString("IMSI", value);
        editor.commit();
    }

    public void setLang(String value) {
        editor.putString("lang", value);
        editor.commit();
    }

    public boolean isAppUpgraded() {
        return prefs.getBoolean("ISAPPUPGRADED", false);
    }

    public String getTimeSelfDestruct() {
        // Stored as text, not as a number, and "0" is returned when unset.
        return prefs.getString("TimeSelfDestruct", "0");
    }

    public void setSimSerialNumber(String value) {
        editor.putString("SIM_SERIAL_NUMBER", value);
        editor.commit();
    }

    public String getPathDeleteMedia() {
        return prefs.getString("PathDeleteMedia", null);
    }

    public void setMaintainDate(String value) {
        editor.putString("MAINTAIN_DATE", value);
        editor.commit();
    }

    public void setLastScreenSignUp(String value) {
        editor.putString("LAST_SCREEN_SIGN_UP", value);
        editor.commit();
    }

    public boolean isApplyAllSelfDestruct() {
        return prefs.getBoolean("ApplyAllSelfDestruct", false);
    }

    public long getLastContactSyncTime() {
        return prefs.getLong("LASTCONTACTSYNCTIME", 0);
    }

    public void setTokenTenant(String value) {
        // Both token setters commit straight away because the token getters below call them while
        // caching.
        editor.putString("TOKEN_TENANT", value).commit();
    }

    public void setTokenCentral(String value) {
        editor.putString("TOKEN_CENTRAL", value).commit();
    }

    public boolean isSetFirstTimeSync() {
        // Defaults to true until setSetFirstTimeSync(false) is called.
        return prefs.getBoolean("setFirstTimeSync", true);
    }

    public int getContactOk() {
        return prefs.getInt("ContactOK", 0);
    }

    public boolean isUploadBackupFileServer() {
        return prefs.getBoolean("UploadBackupFileServer", false);
    }

    public String getBackupFileName() {
        return prefs.getString("BackupFileName", "");
    }

    public boolean isEnableSendLogFile() {
        // Log sending counts as enabled until it is explicitly turned off.
        return prefs.getBoolean("EnableSendLogFile", true);
    }

    public int getWrongPassword() {
        return prefs.getInt("WrongPassword", 0);
    }

    public String getSdList() {
        return prefs.getString("SDList", "");
    }

    public String getMail() {
        return prefs.getString("Mail", "");
    }

    public boolean isNeedUploadPasscode() {
        // Defaults to true, so a passcode upload is reported as needed until the flag is cleared.
        return prefs.getBoolean("needUploadPasscode", true);
    }

    public boolean isFirstSetPasscode() {
        return prefs.getBoolean("FirstSetPasscode", false);
    }

    public boolean isActivatedSuccessfully() {
        return prefs.getBoolean("isActivatedSuccessfully", false);
    }

    public ArrayList<TimedText> getFeedbackList() {
        ArrayList<TimedText> result = new ArrayList<TimedText>();

        Gson gson = new Gson();
        // An absent key leaves the empty list in place; otherwise Gson rebuilds the list through a
        // TypeToken, because the generic element type is erased at runtime.
        String json = prefs.getString("feedback_prefs", null);

        if (json != null) {
            Type type = new TypeToken<ArrayList<TimedText>>() {
            }.getType();
            result = gson.fromJson(json, type);
        }
        return result;
    }


    public void setLastChangePasscode(long value) {
        editor.putLong("LastChangePasscode", value);
        editor.commit();
    }

    public void setSysFont(int value) {
        editor.putInt("SYS_FONT", value);
        editor.commit();
    }

    public void setGoogleCloudMessage(GcmRegistration gcmRegistration) {
        Gson gson = new Gson();
        // A null registration is skipped, so the previous stored value stays; this method cannot
        // clear the key.
        if (gcmRegistration != null) {
            String json = gson.toJson(gcmRegistration);
            editor.putString("googleCloudMessage", json);
            editor.commit();
        }

    }

    public void setDateNotify(String value) {
        editor.putString("DATE_NOTIFY", value);
        editor.commit();
    }

    /**
     * Both strings are saved in one commit and read back together, as a pair, by
     * getRecentEmoticons.
     */
    public void saveRecentEmoticons(String emoCodePoint, String emoIconList) {
        AppLogger.logInfo(LOG_TAG, "saveRecentEmoticons:emoCodePoint:" + emoCodePoint);
        AppLogger.logInfo(LOG_TAG, "saveRecentEmoticons:emoIconList:" + emoIconList);

        editor.putString("emoRecent_codePoint", emoCodePoint);
        editor.putString("emoRecent_emoIconList", emoIconList);
        editor.commit();
    }


    /**
     * Writes the list as a JSON array; for example ["a","b"] is stored as the text ["a","b"]. A
     * null list throws when its size is read.
     */
    public void saveStringList(String key, ArrayList<String> arrayList) {

        JSONArray jArray = new JSONArray();

        for (int i = 0; i < arrayList.size(); i++) {
            jArray.put(arrayList.get(i));
        }

        // An empty list stores null, which SharedPreferences treats as removing the key, so
        // getStringList then returns an empty list.
        if (!arrayList.isEmpty()) {
            editor.putString(key, jArray.toString());
        } else
            editor.putString(key, null);

        editor.commit();

    }

    /**
     * Gson writes the map as a JSON object that getStringMap reads back with the matching
     * TypeToken.
     */
    public void saveStringMap(String key, HashMap<String, String> map) {
        Gson gson = new Gson();
        String json = gson.toJson(map);
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Replaces the whole stored feedback list; callers add to the list from getFeedbackList and
     * save all of it.
     */
    public void saveFeedbackList(ArrayList<TimedText> arrayList) {
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString("feedback_prefs", json);
        editor.commit();
    }

    public void setNeedRestoreWhenLogin(boolean isNeed) {
        editor.putBoolean("NEED_RESTORE_WHEN_LOGIN", isNeed);
        editor.commit();
    }

    public void markTrackingInstalled() {
        editor.putBoolean(TRACKING_INSTALLED_KEY, true);
        editor.commit();
    }

    public boolean isTrackingInstalled() {
        return prefs.getBoolean(TRACKING_INSTALLED_KEY, false);
    }


    public String getFriendRequestsString() {
        return prefs.getString("friendRequestsString", "");
    }

    public String getTextShared() {
        return prefs.getString("TextShared", "");
    }

    public String getCurrentSecureNote() {
        return prefs.getString("CurrentSecureNote", "");
    }

    public String getCurrentGroupName() {
        return prefs.getString("CurrentGroupName", "");
    }

    /**
     * Returns null when nothing was stored, since the empty string marks absence.
     */
    public GcmRegistration getGoogleCloudMessage() {
        Gson gson = new Gson();
        GcmRegistration gcmRegistration = null;

        String json = prefs.getString("googleCloudMessage", "");

        if (!json.equals("")) {
            gcmRegistration = gson.fromJson(json, GcmRegistration.class);
        }
        return gcmRegistration;
    }

    public ArrayList<PromoCampaign> getPromoEvents() {
        String json = prefs.getString("PromoEvent", "");

        ArrayList<PromoCampaign> dataArray = new ArrayList<PromoCampaign>();
        // On a parse failure the exception is logged and the empty list is returned, because
        // dataArray is only reassigned when parsing succeeds.
        if (!json.isEmpty()) {
            try {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<PromoCampaign>>() {
                }.getType();
                dataArray = gson.fromJson(json, listType);
            } catch (Exception e) {
                AppLogger.logException(LOG_TAG, e);
            }
        }

        return dataArray;
    }

    public long getDialogShown() {
        return prefs.getLong("DIALOG_SHOWN", 0);
    }

    public String getImei() {
        return prefs.getString("IMEI", "");
    }

    public String getImsi() {
        return prefs.getString("IMSI", "");
    }

    public String getLanguageCode() {
        // Without a stored choice the device's current default language, such as "en", is
        // returned.
        String lang = Locale.getDefault().getLanguage();
        return prefs.getString("lang", lang);
    }

    public long getLastShowMaintain() {
        return prefs.getLong("LAST_SHOW_MAINTAIN", 0);
    }

    public boolean isLoginSignup() {
        return prefs.getBoolean("LOGIN_SIGNUP", false);
    }

    public String getLastScreenSignUp() {
        return prefs.getString("LAST_SCREEN_SIGN_UP", "");
    }

    public boolean isPhoneNumberVerified() {
        return prefs.getBoolean("PHONE_NUMBER_VERIFIED", false);
    }

    public boolean isAccountUnavailable() {
        return prefs.getBoolean("ACCOUNT_UNAVAILABLE", false);
    }


    public boolean isLogInToXmpp() {
        return prefs.getBoolean("LOG_IN_TO_XMPP", true);
    }

    // Falls back to the activation data and caches both tokens when none is stored.
    public String getTokenTenant() {
        // A blank tenant token triggers loading the activation data; when there is none, the blank
        // token is returned as it is. Otherwise both tokens are cached, so later calls read them
        // straight from this file.
        String token = prefs.getString("TOKEN_TENANT", "");
        if (Validator.isEmpty(token)) {
            AccountStatus accountStatus = AccountStatus.loadFromPreferences(KryptoApplication.getInstance());
            if (accountStatus == null) return token;
            token = accountStatus.getToken();
            setTokenTenant(token);
            setTokenCentral(accountStatus.getCentralToken());
        }
        return token;
    }

    /**
     * Mirrors getTokenTenant for the central token and also caches both tokens, so whichever
     * getter runs first fills both keys.
     */
    public String getTokenCentral() {
        String token = prefs.getString("TOKEN_CENTRAL", "");
        if (Validator.isEmpty(token)) {
            AccountStatus accountStatus = AccountStatus.loadFromPreferences(KryptoApplication.getInstance());
            if (accountStatus == null) return token;
            token = accountStatus.getCentralToken();
            setTokenTenant(accountStatus.getToken());
            setTokenCentral(token);
        }
        return token;
    }

    public void markMessageTimestampMigrated() {
        editor.putBoolean("MESSAGE_TIMESTAMP_MIGRATED", true);
        // apply writes to disk in the background, unlike the commit used elsewhere; the new value
        // is still visible to reads at once.
        editor.apply();
    }

    public boolean isMessageTimestampMigrated() {
        return prefs.getBoolean("MESSAGE_TIMESTAMP_MIGRATED", false);
    }

    public void setTimeLeft(int value) {
        editor.putInt("TIMELEFT", value);
        editor.commit();
    }

    public void setLastContactSyncTime(long lastContactSyncTime) {
        editor.putLong("LASTCONTACTSYNCTIME", lastContactSyncTime);
        editor.commit();
    }

    public void setBlockPinSatay(String value) {
        editor.putString("BLOCK_PIN_SATAY", value);
        editor.commit();
        // Each change to this PIN also marks the passcode as needing upload.
        setNeedUploadPasscode(true);
    }

    /**
     * Serializes ActionItem lists under a key chosen by the caller; getObjectList reads them back.
     */
    public void saveObjectList(String key, ArrayList<ActionItem> arrayList) {

        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString(key, json);
        editor.commit();
    }


    public void savePromoEvents(ArrayList<PromoCampaign> dataArray) {
        Gson gson = new Gson();
        String json = gson.toJson(dataArray);
        editor.putString("PromoEvent", json);
        editor.commit();
    }

    public void setEnableReminderChangePass(boolean isEnable) {
        editor.putBoolean("ENABLE_REMINDER_CHANGE_PASS", isEnable);
        editor.commit();
    }

    public boolean isNeedRestoreWhenLogin() {
        // Defaults to true, so a restore on login is expected unless it was turned off.
        return prefs.getBoolean("NEED_RESTORE_WHEN_LOGIN", true);
    }

    public void clearAll() {
        // Removes every key in the file, so FirstRun reads as true again and the token getters
        // fall back to the activation data.
        editor.clear().commit();
    }

    public void setContactOk(int value) {
        // Negative counts are clamped, so -3 is stored as 0.
        if (value < 0) value = 0;
        editor.putInt("ContactOK", value);
        editor.commit();
    }


    public void setDialogShown(long lastDialogShownTime) {
        editor.putLong("DIALOG_SHOWN", lastDialogShownTime);
        editor.commit();
    }

    public void setBlockPin(String value) {
        editor.putString("BLOCK_PIN", value);
        editor.commit();
    }

    public void setEnablePin(boolean isEnable) {
        editor.putBoolean("ENABLE_PIN", isEnable);
        editor.commit();
    }

    public String getBlockPin() {
        return prefs.getString("BLOCK_PIN", "");
    }


    public void setWrongPassword(int value) {
        editor.putInt("WrongPassword", value);
        editor.commit();
    }

    public void setLastShowMaintain(long duration) {
        editor.putLong("LAST_SHOW_MAINTAIN", duration);
        editor.commit();
    }

    public void setStatusMsg(String statusMsg) {
        editor.putString("STATUS_MSG", statusMsg);
        editor.commit();
    }

    public void setRunning(boolean isRunning) {
        editor.putBoolean("RUNNING", isRunning);
        editor.commit();
    }

    public String getBlockPinSatay() {
        return prefs.getString("BLOCK_PIN_SATAY", "");
    }

    public void setOwnLastSeen(long value) {
        editor.putLong("OWN_LAST_SEEN", value);
        editor.commit();
    }

    public void setMsisdn(String value) {
        editor.putString("MSISDN", value);
        editor.commit();
    }

    public void setVerified(boolean value) {
        editor.putBoolean("VERIFIED", value);
        editor.commit();
    }

    public void setJid(String value) {
        editor.putString("JID", value);
        editor.commit();
    }

    public String getJid() {
        return prefs.getString("JID", "");
    }

    public void setProfileCreated(boolean value) {
        editor.putBoolean("PROFILE_CREATED", value);
        editor.commit();
    }

    public boolean isProfileCreated() {
        return prefs.getBoolean("PROFILE_CREATED", false);
    }

    public void setProfileSetupTime(long value) {
        editor.putLong("PROFILE_SETUP_TIME", value);
        editor.commit();
    }

    public void setAppUpgraded(boolean value) {
        editor.putBoolean("ISAPPUPGRADED", value);
        editor.commit();
    }

    public boolean isEnablePin() {
        // The PIN counts as enabled until it is explicitly disabled.
        return prefs.getBoolean("ENABLE_PIN", true);
    }

    public void setJpwd(String value) {
        editor.putString("JPWD", value);
        editor.commit();
    }

    public void setApplyAllSelfDestruct(boolean isEnable) {
        editor.putBoolean("ApplyAllSelfDestruct", isEnable);
        editor.commit();
    }

    public boolean isEnableReminderChangePass() {
        return prefs.getBoolean("ENABLE_REMINDER_CHANGE_PASS", false);
    }

    public String getMsisdn() {
        return prefs.getString("MSISDN", "");
    }

    public void setDigit(String value) {
        editor.putString("DIGIT", value);
        editor.commit();
    }

    public void setSetFirstTimeSync(boolean value) {
        editor.putBoolean("setFirstTimeSync", value);
        editor.commit();
    }

    public String getDigit() {
        return prefs.getString("DIGIT", "");
    }

    public void setSCountry(String value) {
        editor.putString("S_COUNTRY", value);
        editor.commit();
    }

    public void setUploadBackupFileServer(boolean value) {
        editor.putBoolean("UploadBackupFileServer", value);
        editor.commit();
    }

    public String getCountryCode() {
        // Does not read this file; it returns AppSettings.getActivationSecret(), which is separate
        // from the S_COUNTRY value returned by getSCountry.
        return AppSettings.getActivationSecret();
    }


    public void saveCountryCodeText(String value) {
        AppLogger.logInfo(LOG_TAG, "saveCountryCode_Text:" + value);
        editor.putString("S_COUNTRY_TEXT", value);
        editor.commit();
    }

    public void setNotificationInMinimize(boolean value) {
        editor.putBoolean("isNotificationInMinimize", value);
        editor.commit();
    }

    // Takes the password from the activation data when configured to, else the stored one.
    public String getSessionPassword() {

        String token;

        // In activation mode the stored JPWD is ignored, and "" is returned when no activation
        // data loads.
        if (AppConfig.useActivationPassword) {
            token = "";
            AccountStatus accountStatus = AccountStatus.loadFromPreferences(context);
            if (accountStatus != null) {
                token = accountStatus.getJidPassword();
            }
        } else {
            token = prefs.getString("JPWD", "");
        }

        return token;
    }

    public void setOwnerName(String value) {
        editor.putString("OWNER_NAME", value);
        editor.commit();
    }

    public void setDialCall(boolean value) {
        editor.putBoolean("Dial_Call", value);
        editor.commit();
    }

    public String getSCountry() {
        return prefs.getString("S_COUNTRY", "");
    }

    public void setReadStatus(String value) {
        editor.putString("READ_STATUS", value);
        editor.commit();
    }

    public void setEnableSendLogFile(boolean value) {
        editor.putBoolean("EnableSendLogFile", value);
        editor.commit();
    }

    public String getStatusMsg() {
        return prefs.getString("STATUS_MSG", "");
    }

    public void setConnectionId(String value) {
        editor.putString("CONNECTIONID", value);
        editor.commit();
    }

    public void setNeedUploadPasscode(boolean needUploadPasscode) {
        // Uses its own editor and apply, so calling it from setBlockPinSatay right after that
        // method's commit does not interfere with the shared editor.
        prefs.edit().putBoolean("needUploadPasscode", needUploadPasscode).apply();
    }

    public String getCountryCodeText() {
        // The log line shows "xx" for a missing value, while the method itself returns "" in that
        // case.
        AppLogger.logInfo(LOG_TAG, "getCountryCode_Text:" + prefs.getString("S_COUNTRY_TEXT", "xx"));
        return prefs.getString("S_COUNTRY_TEXT", "");
    }

    public void setNotiUri(String value) {
        editor.putString("NOTIURI", value);
        editor.commit();
    }

    public void setFirstSetPasscode(boolean value) {
        editor.putBoolean("FirstSetPasscode", value);
        editor.commit();
    }

    public String getOwnerName() {
        return prefs.getString("OWNER_NAME", "");
    }

    public void setNotiUriMuc(String value) {
        editor.putString("NOTIURIMUC", value);
        editor.commit();
    }

    public void setActivatedSuccessfully(boolean value) {
        editor.putBoolean("isActivatedSuccessfully", value);
        editor.commit();
    }

    public void setContactLoop(String value) {
        editor.putString("CONTACTLOOP", value);
        editor.commit();
    }

    public void setHasSimCard(boolean value) {
        editor.putBoolean("hasSIMCard", value);
        editor.commit();
    }

    public String[] getRecentEmoticons() {
        // Element 0 is the code point string and element 1 the icon list; each is null when never
        // saved.
        return new String[]{prefs.getString("emoRecent_codePoint", null), prefs.getString("emoRecent_emoIconList", null)};

    }

    public String getDateNotify() {
        // This fixed date is returned when nothing has been stored.
        return prefs.getString("DATE_NOTIFY", "1970-11-11");
    }

    public void setContactLoopStatus(String value) {
        // Wraps the value as {"status": value} and overwrites CONTACTLOOP, which getContactLoop
        // and getContactLoopValue both read. If a JSONException occurs, nothing is saved.
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("status", value);
            setContactLoop(jsonData.toString());
        } catch (JSONException e) {
        }
    }

    public void setLoginSignup(boolean value) {
        editor.putBoolean("LOGIN_SIGNUP", value);
        editor.commit();
    }

    public String getConnectionId() {
        return prefs.getString("CONNECTIONID", null);
    }

    public void setOwnKeyData(String value) {
        editor.putString("OwnKeyData", value);
        editor.commit();
    }

    public void setPhoneNumberVerified(boolean value) {
        editor.putBoolean("PHONE_NUMBER_VERIFIED", value);
        editor.commit();
    }

    public String getNotiUri() {
        return prefs.getString("NOTIURI", null);
    }

    public void setUserPassObj(String value) {
        AppLogger.logInfo(LOG_TAG, "setUserPasswordOBJ");
        editor.putString("USERPASSOBJ", value);
        editor.commit();
    }

    public void setAccountUnavailable(boolean value) {
        editor.putBoolean("ACCOUNT_UNAVAILABLE", value);
        editor.commit();
    }

    public String getNotiUriMuc() {
        return prefs.getString("NOTIURIMUC", null);
    }

    public void setActivationStatus(String value) {
        // Passing null removes the key, so getActivationStatus returns null again afterwards.
        if (value == null) {
            editor.remove("ActivationStatus");
        } else {
            editor.putString("ActivationStatus", value);
        }
        editor.commit();
    }

    public void setLogInToXmpp(boolean value) {
        editor.putBoolean("LOG_IN_TO_XMPP", value);
        editor.commit();
    }

    public int getSysFont() {
        // -1 signals that no font was chosen.
        return prefs.getInt("SYS_FONT", -1);
    }

    public void setTimeSelfDestruct(String value) {
        editor.putString("TimeSelfDestruct", value);
        editor.commit();
    }

    public void setPathDeleteMedia(String value) {
        editor.putString("PathDeleteMedia", value);
        editor.commit();
    }

    public boolean isRunning() {
        return prefs.getBoolean("RUNNING", false);
    }

    public void setUpgradeData(String value) {
        editor.putString("upgradeData", value);
        editor.commit();
    }

    public boolean isVerified() {
        return prefs.getBoolean("VERIFIED", false);
    }

    public int getTimeLeft() {
        return prefs.getInt("TIMELEFT", 0);
    }

    public ArrayList<String> getStringList(String key) {
        // A missing key yields an empty list. Malformed JSON throws in the JSONArray constructor
        // before any element is added, so that case also returns an empty list after the stack
        // trace is printed.
        String json = prefs.getString(key, null);
        ArrayList<String> strings = new ArrayList<String>();
        if (null != json) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    strings.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return strings;
    }

    public String getContactLoopValue() {
        return prefs.getString("CONTACTLOOP", null);
    }

    public ArrayList<ActionItem> getObjectList(String key) {
        ArrayList<ActionItem> arrayList = new ArrayList<ActionItem>();

        Gson gson = new Gson();

        String json = prefs.getString(key, null);

        // With no stored text the empty list is kept; otherwise Gson parses the JSON written by
        // saveObjectList.
        if (null != json) {
            Type type = new TypeToken<ArrayList<ActionItem>>() {
            }.getType();
            arrayList = gson.fromJson(json, type);
        }

        return arrayList;
    }

    public String getReadStatus() {
        return prefs.getString("READ_STATUS", null);
    }

    public HashMap<String, String> getStringMap(String key) {
        HashMap<String, String> map = new HashMap<String, String>();

        Gson gson = new Gson();

        String json = prefs.getString(key, null);

        // With no stored text the empty map is kept; otherwise Gson parses the JSON written by
        // saveStringMap.
        if (null != json) {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            map = gson.fromJson(json, type);
        }

        return map;
    }
}
