/*
 * Holds one account's activation and subscription record as strings, plus update flags, tokens and
 * connection details. A server reply enters through the JSONObject constructor, which reads
 * upper-case keys. toJson and fromJson move the whole object through Gson under the
 * @SerializedName keys, so the two formats do not share key names. loadFromPreferences rebuilds an
 * instance from the JSON string kept by AppPreferences. parseUpdateStatus and parseTncStatus
 * update an existing instance from later replies, and the isStatus methods classify the numeric
 * status string.
 */
package enc.dallas.krypto.activation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;

import org.json.JSONObject;

public class AccountStatus
{
    /**
     * Static, so Gson's default exclusion of static fields keeps it out of toJson output, and
     * fromJson never sets it.
     */
    public static String protocolVersion = "6";

    @SerializedName("account_id")
    private String accountId;
    @SerializedName("token")
    private String token;
    @SerializedName("tokenCentral")
    private String centralToken;
    /**
     * Both flags start false; because a no-arg constructor exists, Gson runs it, so a flag absent
     * from stored JSON stays false.
     */
    @SerializedName("updateAvailable")
    private boolean updateAvailable = false;
    @SerializedName("forceUpdate")
    private boolean forceUpdate= false;
    @SerializedName("JPASSWORD")
    private String jidPassword;
    /**
     * paymentUrl and othersPaymentUrl are filled only by their setters or by fromJson; neither
     * constructor reads them.
     */
    @SerializedName("paymentURL")
    private String paymentUrl;
    @SerializedName("othersPaymentURL")
    private String othersPaymentUrl;
    @SerializedName("host")
    private String host;
    @SerializedName("tncReadFlag")
    private String tncReadFlag;

    @SerializedName("profile_id")
    private String profileId ;
    @SerializedName("group_id")
    private String groupId ;
    @SerializedName("service_id")
    private String serviceId ;
    @SerializedName("status")
    private String status;
    @SerializedName("status_desc")
    private String statusDesc ;
    @SerializedName("actual_status")
    private String actualStatus;
    @SerializedName("actual_status_desc")
    private String actualStatusDesc;
    @SerializedName("sub_start_date")
    private String subStartDate ;
    @SerializedName("sub_start_time")
    private String subStartTime;
    @SerializedName("sub_end_date")
    private String subEndDate ;
    @SerializedName("sub_end_time")
    private String subEndTime;
    @SerializedName("sub_start_timestamp")
    private String subStartTimestamp;
    @SerializedName("sub_end_timestamp")
    private String subEndTimestamp;
    @SerializedName("extended_sub_end_timestamp")
    private String extendedSubEndTimestamp;
    @SerializedName("activation_code")
    private String activationCode;
    @SerializedName("transactionMethodID")
    private String transactionMethodId;
    @SerializedName("transactionMethod")
    private String transactionMethod;
    @SerializedName("force_version")
    private String forceVersion;
    @SerializedName("reinstall_flag")
    private String reinstallFlag;
    @SerializedName("device_name")
    private String deviceName;
    @SerializedName("masking_id")
    private String maskingId;



    public AccountStatus() {
    }

    /**
     * Copies the given values as they are; token, centralToken, jidPassword, host, tncReadFlag,
     * forceVersion, maskingId and the payment URLs stay null, and both update flags stay false.
     */
    public AccountStatus(String accountId, String profileId,
                         String groupId, String serviceId,
                         String status, String statusDesc,
                         String actualStatus, String actualStatusDesc,
                         String subStartDate, String subStartTime,
                         String subEndDate, String subEndTime,
                         String subStartTimestamp,String subEndTimestamp,
                         String extendedSubEndTimestamp,
                         String activationCode,
                         String transactionMethod, String transactionMethodDesc,
                         String reinstallFlag,String deviceName) {
        this.accountId = accountId;
        this.profileId = profileId;
        this.groupId = groupId;
        this.serviceId = serviceId;
        this.status = status;
        this.statusDesc = statusDesc;
        this.actualStatus = actualStatus;
        this.actualStatusDesc = actualStatusDesc;
        this.subStartDate = subStartDate;
        this.subStartTime = subStartTime;
        this.subEndDate = subEndDate;
        this.subEndTime = subEndTime;
        this.subStartTimestamp = subStartTimestamp;
        this.subEndTimestamp = subEndTimestamp;
        this.extendedSubEndTimestamp = extendedSubEndTimestamp;

        this.activationCode = activationCode;
        // The parameter named transactionMethod fills transactionMethodId, and
        // transactionMethodDesc fills transactionMethod.
        this.transactionMethodId = transactionMethod;
        this.transactionMethod = transactionMethodDesc;
        this.reinstallFlag = reinstallFlag;
        this.deviceName = deviceName;
    }

    /**
     * Fills fields from a server status object in the order below. optString gives an empty
     * string, not null, for a missing key, so absent values arrive as "". Any exception stops the
     * sequence and leaves the fields not yet reached unset.
     */
    public AccountStatus(JSONObject statusObject) {
        try {
            setAccountId(statusObject.optString("ACCOUNT_ID"));
            // A non-empty JID replaces ACCOUNT_ID: ACCOUNT_ID "42" with JID "abc" leaves accountId
            // "abc", while an empty JID keeps "42".
            if(statusObject.optString("JID").length() > 0){
                setAccountId(statusObject.optString("JID"));
            }
            setProfileId(statusObject.optString("PROFILE_ID"));
            setGroupId(statusObject.optString("GROUP_ID"));
            setServiceId(statusObject.optString("SERVICE_ID"));
            // setMaskingId upper-cases its argument, which here is never null because optString
            // returns "" for a missing MASKINGID.
            setMaskingId(statusObject.optString("MASKINGID"));

            setStatus(statusObject.optString("STATUS"));
            setStatusDesc(statusObject.optString("STATUS_DESC"));

            setActualStatus(statusObject.optString("ACTUAL_STATUS"));
            setActualStatusDesc(statusObject.optString("ACTUAL_STATUS_DESC"));

            // SUB_START_DATE and SUB_END_DATE must be nested objects holding a date field.
            // getJSONObject throws JSONException if either is missing or not an object, and the
            // catch below then leaves every later field unset, including the tokens, password and
            // host.
            JSONObject sub_start_date = statusObject.getJSONObject("SUB_START_DATE");
            setSubStartDate(sub_start_date.optString("date"));
            setSubStartTime(statusObject.optString("SUB_START_TIME"));

            JSONObject sub_end_date = statusObject.getJSONObject("SUB_END_DATE");
            setSubEndDate(sub_end_date.optString("date"));
            setSubEndTime(statusObject.optString("SUB_END_TIME"));
            setSubStartTimestamp(statusObject.optString("SUB_START_TIMESTAMP"));
            setSubEndTimestamp(statusObject.optString("SUB_END_TIMESTAMP"));
            setExtendedSubEndTimestamp(statusObject.optString("EXTENDED_SUB_END_TIMESTAMP"));

            setActivationCode(statusObject.optString("ACTIVATION_CODE"));
            setTransactionMethodId(statusObject.optString("TRANSACTION_METHOD_ID"));
            setTransactionMethod(statusObject.optString("TRANSACTION_METHOD"));
            setForceVersion(statusObject.optString("FORCE_VERSION_ANDROID"));
            setReinstallFlag(statusObject.optString("REINSTALL_FLAG"));
            setDeviceName(statusObject.optString("DEVICE_NAME"));
            // Token precedence: TOKEN is taken when the key exists, then a non-empty TENANTTOKEN
            // overrides it. TOKEN "a" with TENANTTOKEN "b" gives "b", with TENANTTOKEN "" gives
            // "a", and with neither key token stays null.
            if (statusObject.has("TOKEN")){
                setToken(statusObject.getString("TOKEN"));
            }
            if (statusObject.has("TENANTTOKEN") && statusObject.optString("TENANTTOKEN").length() > 0){
                setToken(statusObject.getString("TENANTTOKEN"));
            }
            // centralToken stays null when CENTRALTOKEN is absent, and selectToken returns that
            // null for any target that does not match.
            if (statusObject.has("CENTRALTOKEN")){
                setCentralToken(statusObject.getString("CENTRALTOKEN"));
            }

            // jidPassword ends as a non-empty XMPP_PASSWORD if there is one; otherwise it is
            // JID_PASSWORD, which is "" when absent.
            setJidPassword(statusObject.optString("JID_PASSWORD"));

            if (statusObject.optString("JID_PASSWORD").length() > 0){
                setJidPassword(statusObject.optString("JID_PASSWORD"));
            }

            if (statusObject.optString("XMPP_PASSWORD").length() > 0){
                setJidPassword(statusObject.optString("XMPP_PASSWORD"));
            }

            setHost(statusObject.optString("JID_HOST"));

            setTncReadFlag(statusObject.optString("TNC_READ_FLAG"));



        }catch (Exception ex){
            // Errors are only logged; the caller still gets a partly filled object and cannot tell
            // from the constructor that parsing stopped early.
            AppLogger.logError("AccountStatus","init:e:"+ex);
        }
    }

    /**
     * Writes one info log entry with the subscription fields; token, centralToken, jidPassword,
     * host, maskingId, tncReadFlag, the payment URLs and the update flags are not part of it.
     */
    public void logDetails(){
        AppLogger.logInfo("Account Status Info", "\nACCOUNT_ID: "+ accountId
                +"\nPROFILE_ID: "+profileId
                +"\nGROUP_ID: "+ groupId
                +"\nSERVICE_ID: "+ serviceId
                +"\nSTATUS: "+status
                +"\nSTATUS_DESC: " +statusDesc
                +"\nACTUAL_STATUS: " +actualStatus
                +"\nACTUAL_STATUS_DESC: " +actualStatusDesc
                +"\nSUB_START_DATE: " +subStartDate
                +"\nSUB_START_TIME: " +subStartTime
                +"\nSUB_END_DATE: " +subEndDate
                +"\nSUB_END_TIME: " +subEndTime
                +"\nSUB_START_TIMESTAMP: " +subStartTimestamp
                +"\nSUB_END_TIMESTAMP: " +subEndTimestamp
                +"\nEXTENDED_SUB_END_TIMESTAMP: " +extendedSubEndTimestamp

                +"\nACTIVATION_CODE: " +activationCode
                +"\nTRANSACTION_METHOD_id: " +transactionMethodId
                +"\nTRANSACTION_METHOD: " +transactionMethod
                +"\nREINSTALL_FLAG: " +reinstallFlag
                +"\nforce_version: " +forceVersion
                +"\nDEVICE_NAME: " +deviceName
        );
    }

    /**
     * Registered means actualStatus is exactly "0" or "1". A null value, the "" left by a missing
     * ACTUAL_STATUS, or any other code gives false. The raw value is logged on every call.
     */
    public boolean isAccountRegistered() {
        String register_status =  getActualStatus();
        AppLogger.logInfo("AccountStatus","isAccountRegistered:actualStatus:"+register_status);
        if(register_status == null){
            return false;
        } else if(register_status.equals("1") || register_status.equals("0")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads status, not actualStatus; only the exact string "1" counts as active.
     */
    public boolean isStatusActive(){
        if(this.status!= null && this.status.equals("1")){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Codes "2" through "6" count as inactive, so "4" gives true here while "1" and "7" give
     * false. A status outside "1" to "7", such as "0" or "", makes isStatusActive,
     * isStatusInactive and isStatusExpired all return false.
     */
    public boolean isStatusInactive(){
        if(this.status!= null && (this.status.equals("2")
                || this.status.equals("3")
                || this.status.equals("4")
                || this.status.equals("5")
                || this.status.equals("6"))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only "7" counts as expired, so no status string satisfies more than one of the three status
     * checks.
     */
    public boolean isStatusExpired(){
        if(this.status!= null  && this.status.equals("7")){
            return true;
        } else {
            return false;
        }
    }

    public String getAccountId() {
        return this.accountId;
    }

    /**
     * Returns the same field as getAccountId.
     */
    public String getAccountIdAlt() { return this.accountId; }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getActualStatus() {
        return actualStatus;
    }

    public void setActualStatus(String actualStatus) {
        this.actualStatus = actualStatus;
    }

    public String getActualStatusDesc() {
        return actualStatusDesc;
    }

    public void setActualStatusDesc(String actualStatusDesc) {
        this.actualStatusDesc = actualStatusDesc;
    }

    public String getSubStartDate() {
        return subStartDate;
    }

    public void setSubStartDate(String subStartDate) {
        this.subStartDate = subStartDate;
    }

    public String getSubStartTime() {
        return subStartTime;
    }

    public void setSubStartTime(String subStartTime) {
        this.subStartTime = subStartTime;
    }

    public String getSubEndDate() {
        return subEndDate;
    }

    public void setSubEndDate(String subEndDate) {
        this.subEndDate = subEndDate;
    }

    public String getSubEndTime() {
        return subEndTime;
    }

    public void setSubEndTime(String subEndTime) {
        this.subEndTime = subEndTime;
    }

    public String getSubStartTimestamp() {
        return subStartTimestamp;
    }

    public void setSubStartTimestamp(String subStartTimestamp) {
        this.subStartTimestamp = subStartTimestamp;
    }

    public String getSubEndTimestamp() {
        return subEndTimestamp;
    }

    public void setSubEndTimestamp(String subEndTimestamp) {
        this.subEndTimestamp = subEndTimestamp;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getTransactionMethodId() {
        return transactionMethodId;
    }

    public void setTransactionMethodId(String transactionMethodId) {
        this.transactionMethodId = transactionMethodId;
    }

    public String getTransactionMethod() {
        return transactionMethod;
    }

    public void setTransactionMethod(String transactionMethod) {
        this.transactionMethod = transactionMethod;
    }

    public String getForceVersion() {
        return forceVersion;
    }

    public void setForceVersion(String forceVersion) {
        this.forceVersion = forceVersion;
    }

    public String getReinstallFlag() {
        return reinstallFlag;
    }

    public void setReinstallFlag(String reinstallFlag) {
        this.reinstallFlag = reinstallFlag;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String toJson() {
        Gson gson = new Gson();
        String accountStatus = gson.toJson(this);
        return accountStatus;
    }

    /**
     * Passes the stored activation string from AppPreferences to fromJson, so a null stored string
     * yields null rather than an empty AccountStatus.
     */
    public static AccountStatus loadFromPreferences(Context context) {
        String json = AppPreferences.initInstance(context).getActivationStatus();
        AccountStatus status = null;
        status = AccountStatus.fromJson(json);
        return status;
    }

    /**
     * Null input returns null without touching Gson; malformed JSON makes Gson throw
     * JsonSyntaxException to the caller.
     */
    public static AccountStatus fromJson(String json) {
        AccountStatus status = null;
        if (json != null) {
            Gson gson = new Gson();
            status = gson.fromJson(json, AccountStatus.class);
        }
        return status;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    /**
     * A null object leaves both flags as they were, but a present object that lacks a key resets
     * that flag to false. For example, {"UPDATE_AVAILABLE":true} sets updateAvailable true and
     * forceUpdate false.
     */
    public void parseUpdateStatus(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                setUpdateAvailable(jsonObject.optBoolean("UPDATE_AVAILABLE", false));
                setForceUpdate(jsonObject.optBoolean("FORCE_UPDATE", false));
            }
        } catch (Exception e) {
            AppLogger.logError("AccountStatus", "setUpdateStatus:e:"+e);
        }
    }

    /**
     * A null object changes nothing; a present object without TNC_READ_FLAG sets tncReadFlag to
     * "".
     */
    public void parseTncStatus(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                setTncReadFlag(jsonObject.optString("TNC_READ_FLAG"));
            }
        } catch (Exception e) {
            AppLogger.logError("AccountStatus", "setUpdateTNCStatus:e:"+e);
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token){
        this.token = token;
    }


    /**
     * Choose token value based on target device.
     * @return token
     */
    public String selectToken(String targetDevice) {
        // Uses a substring match, so any targetDevice containing AppConfig.HOLDER_VALUE_J gets
        // token and every other value gets centralToken; a null targetDevice throws
        // NullPointerException.
        if(targetDevice.contains(AppConfig.HOLDER_VALUE_J)){
            return getToken();
        } else {
            return getCentralToken();
        }
    }


    public String getJidPassword() {
        return jidPassword;
    }

    public void setJidPassword(String jidPassword){
        this.jidPassword = jidPassword;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(String paymentUrl){
        this.paymentUrl = paymentUrl;
    }

    public String getOthersPaymentUrl() {
        return othersPaymentUrl;
    }

    public void setOthersPaymentUrl(String othersPaymentUrl){
        this.othersPaymentUrl = othersPaymentUrl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host){
        this.host = host;
    }

    public String getTncReadFlag() {
        return tncReadFlag;
    }

    public void setTncReadFlag(String tncReadFlag){
        this.tncReadFlag = tncReadFlag;
    }

    public String getCentralToken() {
        return centralToken;
    }

    public void setCentralToken(String centralToken){
        this.centralToken = centralToken;
    }

    public String getMaskingId() {
        return maskingId;
    }

    public String getExtendedSubEndTimestamp() {
        return extendedSubEndTimestamp;
    }

    public void setExtendedSubEndTimestamp(String extendedSubEndTimestamp) {
        this.extendedSubEndTimestamp = extendedSubEndTimestamp;
    }

    /**
     * Stores the argument upper-cased, so "ab12" becomes "AB12". A null argument throws
     * NullPointerException; Gson does not call this setter because it sets fields directly.
     */
    public void setMaskingId(String maskingId) {
        this.maskingId = maskingId.toUpperCase();
    }
}
