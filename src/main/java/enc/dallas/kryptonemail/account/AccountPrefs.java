/*
 * Keeps the mail client's per-app state in one private SharedPreferences file behind a
 * process-wide singleton: the login flag, email, current folder, sort order, sync flag and time,
 * loading and reset flags, and the current account id. Every setter writes through the single
 * shared editor and commits synchronously, so the value is on disk when the setter returns.
 * Getters read straight from the preferences and fall back to fixed defaults.
 */
package enc.dallas.kryptonemail.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import com.rensario.encchat.util.AppLogger;

public class AccountPrefs {
    public static final String KEY_CURRENT_ACCOUNT_ID = "currentAccountId";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_FOLDER_STATE = "folderState";
    public static final String KEY_LAST_SYNC = "lastSync";
    public static final String KEY_SORT_BY_STATE = "sortByState";
    public static final String KEY_SYNC_STATE = "syncState";
    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String PREFS_NAME = "krytonemail";
    public static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss zzzz yyyy";
    private static volatile AccountPrefs instance = null;
    /**
     * One editor is created in the constructor and reused by every setter; each setter commits
     * immediately after its put.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * 0 is Context.MODE_PRIVATE, so the file is private to this app.
     */
    int mode = 0;

    private AccountPrefs(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, this.mode);
        this.editor = this.prefs.edit();
        this.editor.commit();
    }

    /**
     * Double-checked locking on the volatile field builds the object once, even when several
     * threads call at the same time. The application context is kept, so the singleton does not
     * hold an Activity. Calls after the first ignore their context argument.
     */
    public static AccountPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountPrefs.class) {
                if (instance == null) {
                    instance = new AccountPrefs(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The map's value is null when no login has stored an email yet.
     */
    public HashMap<String, String> getEmailMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("email", this.prefs.getString("email", null));
        return map;
    }

    public void setSortByState(int sortBy) {
        this.editor.putInt(KEY_SORT_BY_STATE, sortBy);
        this.editor.commit();
    }

    public void setLastSync(long millis) {
        this.editor.putLong(KEY_LAST_SYNC, millis);
        this.editor.commit();
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException; the same holds for
     * setLoadingState and setResetState.
     */
    public void setSyncState(Boolean isSync) {
        this.editor.putBoolean(KEY_SYNC_STATE, isSync.booleanValue());
        this.editor.commit();
    }

    /**
     * Marks the user as logged in, stores the address and resets the current folder to Inbox, all
     * in one commit.
     */
    public void setLogin(String email) {
        this.editor.putBoolean("isLogin", true);
        this.editor.putString("email", email);
        this.editor.putString(KEY_FOLDER_STATE, "Inbox");
        this.editor.commit();
    }

    /**
     * Returns -1 when no sync time has been stored.
     */
    public long getLastSync() {
        return this.prefs.getLong(KEY_LAST_SYNC, -1);
    }

    public void setCurrentAccountId(int id) {
        this.editor.putInt(KEY_CURRENT_ACCOUNT_ID, id);
        this.editor.commit();
    }

    public void setLoadingState(Boolean loadingState) {
        this.editor.putBoolean("LOADING_STATE", loadingState.booleanValue());
        this.editor.commit();
    }

    public void setFolderState(String folder) {
        this.editor.putString(KEY_FOLDER_STATE, folder);
        this.editor.commit();
    }

    public void setResetState(Boolean isChange) {
        this.editor.putBoolean("RESET_STATE", isChange.booleanValue());
        this.editor.commit();
    }

    public boolean getSyncState() {
        return this.prefs.getBoolean(KEY_SYNC_STATE, false);
    }

    public int getSortByState() {
        return this.prefs.getInt(KEY_SORT_BY_STATE, 0);
    }

    public String getFolderState() {
        return this.prefs.getString(KEY_FOLDER_STATE, "Inbox");
    }

    public boolean getLoadingState() {
        return this.prefs.getBoolean("LOADING_STATE", false);
    }

    public boolean isLogin() {
        return this.prefs.getBoolean("isLogin", false);
    }

    public void logState() {
        AppLogger.logInfo("Email", this.prefs.getString("email", null));
        AppLogger.logInfo("IsLogin", "" + this.prefs.getBoolean("isLogin", false));
    }

    /**
     * Removes every key in this file, including login, email and account id, so afterwards isLogin
     * reads false and getCurrentAccountId reads -1.
     */
    public void clear() {
        this.editor.clear();
        this.editor.commit();
    }

    public boolean isResetState() {
        return this.prefs.getBoolean("RESET_STATE", false);
    }

    /**
     * Returns -1 when no account has been selected.
     */
    public int getCurrentAccountId() {
        return this.prefs.getInt(KEY_CURRENT_ACCOUNT_ID, -1);
    }
}
