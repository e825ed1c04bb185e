/*
 * Persists activation data in the SharedPreferences file ACTIVATION_PREFERENCE. Selected
 * AccountStatus fields are stored under one key each, and a status code, a status message and two
 * update flags are kept apart from the account record. One Editor is created in the constructor
 * and reused by every save, and each save commits synchronously before returning.
 * loadAccountStatus rebuilds a new AccountStatus from the same keys that saveAccountStatus writes.
 */
package enc.dallas.krypto.activation;

import android.content.Context;
import android.content.SharedPreferences;

public class ActivationPreferences {
    private static final String PREFERENCE_NAME = "ACTIVATION_PREFERENCE";

    private static final String STATUS_CODE_KEY = "STATUS_CODE";
    private static final String STATUS_MSG_KEY = "STATUS_MSG";
    private static final String UPDATE_AVAILABLE_KEY = "UPDATE_AVAILABLE";
    private static final String FORCE_UPDATE_KEY = "FORCE_UPDATE";

    private static final String ACCOUNT_ID_KEY = "ACCOUNT_ID";
    private static final String PROFILE_ID_KEY = "PROFILE_ID";
    private static final String GROUP_ID_KEY = "GROUP_ID";
    private static final String SERVICE_ID_KEY = "SERVICE_ID";
    private static final String STATUS_KEY = "STATUS";
    private static final String STATUS_DESC_KEY = "STATUS_DESC";
    private static final String ACTUAL_STATUS_KEY = "ACTUAL_STATUS";
    private static final String ACTUAL_STATUS_DESC_KEY = "ACTUAL_STATUS_DESC";
    private static final String SUB_START_DATE_KEY = "SUB_START_DATE";
    private static final String SUB_START_TIME_KEY = "SUB_START_TIME";
    private static final String SUB_END_DATE_KEY = "SUB_END_DATE";
    private static final String SUB_END_TIME_KEY = "SUB_END_TIME";
    private static final String SUB_START_TIMESTAMP_KEY = "SUB_START_TIMESTAMP";
    private static final String SUB_END_TIMESTAMP_KEY = "SUB_END_TIMESTAMP";
    private static final String EXTENDED_SUB_END_TIMESTAMP_KEY = "EXTENDED_SUB_END_TIMESTAMP";
    private static final String ACTIVATION_CODE_KEY = "ACTIVATION_CODE";
    private static final String TRANSACTION_METHOD_KEY = "TRANSACTION_METHOD";
    private static final String FORCE_VERSION_KEY = "FORCE_VERSION";
    private static final String REINSTALL_FLAG_KEY = "REINSTALL_FLAG";
    private static final String DEVICE_NAME_KEY = "DEVICE_NAME";

    SharedPreferences.Editor editor;
    SharedPreferences preferences;

    /**
     * 0 is Context.MODE_PRIVATE, so only the calling app can read the file.
     */
    int privateMode = 0;
    Context context;

    public ActivationPreferences(Context context) {
        super();
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCE_NAME,
                privateMode);
        this.editor = preferences.edit();
        // Commits with no pending changes, so nothing is written here.
        this.editor.commit();
    }

    /**
     * Removes every key in this file, including the status code, status message and both update
     * flags, not only the account fields.
     */
    public void clear() {
        this.editor.clear();
        this.editor.commit();
    }

    /**
     * Writes only the fields listed below; tokens, jidPassword, host, maskingId, tncReadFlag, the
     * payment URLs, transactionMethod and the update flags are not stored. Passing null to
     * putString removes that key, so the field loads back as null.
     */
    public void saveAccountStatus(AccountStatus data) {
        this.editor.putString(ACCOUNT_ID_KEY, data.getAccountId());

        this.editor.putString(PROFILE_ID_KEY, data.getProfileId());
        this.editor.putString(GROUP_ID_KEY, data.getGroupId());
        this.editor.putString(SERVICE_ID_KEY, data.getServiceId());
        this.editor.putString(STATUS_KEY, data.getStatus());
        this.editor.putString(STATUS_DESC_KEY, data.getStatusDesc());
        this.editor.putString(ACTUAL_STATUS_KEY, data.getActualStatus());
        this.editor.putString(ACTUAL_STATUS_DESC_KEY, data.getActualStatusDesc());
        this.editor.putString(SUB_START_DATE_KEY, data.getSubStartDate());
        this.editor.putString(SUB_START_TIME_KEY, data.getSubStartTime());
        this.editor.putString(SUB_END_DATE_KEY, data.getSubEndDate());
        this.editor.putString(SUB_END_TIME_KEY, data.getSubEndTime());
        this.editor.putString(SUB_START_TIMESTAMP_KEY, data.getSubStartTimestamp());
        this.editor.putString(SUB_END_TIMESTAMP_KEY, data.getSubEndTimestamp());
        this.editor.putString(EXTENDED_SUB_END_TIMESTAMP_KEY, data.getExtendedSubEndTimestamp());
        this.editor.putString(ACTIVATION_CODE_KEY, data.getActivationCode());
        // TRANSACTION_METHOD holds transactionMethodId, and loadAccountStatus puts it back into
        // the same field.
        this.editor.putString(TRANSACTION_METHOD_KEY, data.getTransactionMethodId());
        this.editor.putString(FORCE_VERSION_KEY, data.getForceVersion());
        this.editor.putString(REINSTALL_FLAG_KEY, data.getReinstallFlag());
        this.editor.putString(DEVICE_NAME_KEY, data.getDeviceName());

        // commit writes to disk synchronously on the calling thread before returning.
        this.editor.commit();
    }

    /**
     * putBoolean unboxes the Boolean, so passing null throws NullPointerException;
     * saveUpdateAvailable behaves the same way.
     */
    public void saveForceUpdate(Boolean forceUpdate) {
        this.editor.putBoolean(FORCE_UPDATE_KEY, forceUpdate);
        this.editor.commit();
    }

    public void saveStatusCode(String statusCode) {
        this.editor.putString(STATUS_CODE_KEY, statusCode);
        this.editor.commit();
    }

    /**
     * Returns null when no status code has been saved, or after clear.
     */
    public String getStatusCode() {
        return preferences.getString(STATUS_CODE_KEY, null);
    }

    public void saveUpdateAvailable(Boolean updateAvailable) {
        this.editor.putBoolean(UPDATE_AVAILABLE_KEY, updateAvailable);
        this.editor.commit();
    }

    public void saveStatusMsg(String statusMsg) {
        this.editor.putString(STATUS_MSG_KEY, statusMsg);
        this.editor.commit();
    }

    public String getStatusMsg() {
        return preferences.getString(STATUS_MSG_KEY, null);
    }

    /**
     * Always returns a new object. A key that was never saved or was removed gives null for its
     * field. updateAvailable and forceUpdate keep their false defaults, because they are read
     * separately through getUpdateAvailable and getForceUpdate.
     */
    public AccountStatus loadAccountStatus() {
        AccountStatus data = new AccountStatus();

        data.setAccountId(preferences.getString(ACCOUNT_ID_KEY, null));

        data.setProfileId(preferences.getString(PROFILE_ID_KEY, null));
        data.setGroupId(preferences.getString(GROUP_ID_KEY, null));
        data.setServiceId(preferences.getString(SERVICE_ID_KEY, null));
        data.setStatus(preferences.getString(STATUS_KEY, null));
        data.setStatusDesc(preferences.getString(STATUS_DESC_KEY, null));
        data.setActualStatus(preferences.getString(ACTUAL_STATUS_KEY, null));
        data.setActualStatusDesc(preferences.getString(ACTUAL_STATUS_DESC_KEY, null));
        data.setSubStartDate(preferences.getString(SUB_START_DATE_KEY, null));
        data.setSubStartTime(preferences.getString(SUB_START_TIME_KEY, null));
        data.setSubEndDate(preferences.getString(SUB_END_DATE_KEY, null));
        data.setSubEndTime(preferences.getString(SUB_END_TIME_KEY, null));
        data.setSubStartTimestamp(preferences.getString(SUB_START_TIMESTAMP_KEY, null));
        data.setSubEndTimestamp(preferences.getString(SUB_END_TIMESTAMP_KEY, null));
        data.setExtendedSubEndTimestamp(preferences.getString(EXTENDED_SUB_END_TIMESTAMP_KEY, null));
        data.setActivationCode(preferences.getString(ACTIVATION_CODE_KEY, null));
        data.setTransactionMethodId(preferences.getString(TRANSACTION_METHOD_KEY, null));
        data.setForceVersion(preferences.getString(FORCE_VERSION_KEY, null));
        data.setReinstallFlag(preferences.getString(REINSTALL_FLAG_KEY, null));
        data.setDeviceName(preferences.getString(DEVICE_NAME_KEY, null));

        return data;
    }

    /**
     * Defaults to false when the key was never saved; the boxed Boolean result is never null.
     */
    public Boolean getForceUpdate() {
        return preferences.getBoolean(FORCE_UPDATE_KEY, false);
    }

    public Boolean getUpdateAvailable() {
        return preferences.getBoolean(UPDATE_AVAILABLE_KEY, false);
    }
}
