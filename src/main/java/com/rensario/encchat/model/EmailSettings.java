/*
 * Holds a mail account's settings in two forms: string tokens that Gson reads and writes under the
 * SerializedName keys, and transient working fields that Gson skips. decodeFromStorage turns the
 * tokens into working values such as keeping days, sync option, security names and flags, and
 * fills defaults; encodeForStorage turns the working values back into tokens before serialization.
 * keepingDaysOptions and syncOptions are shared by both directions, so a stored digit is a
 * position in those tables. Each private helper handles one field and maps unknown input to a
 * fixed fallback instead of failing.
 */
package com.rensario.encchat.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import enc.dallas.kryptonemail.account.ConnectionSecurity;
import enc.dallas.kryptonemail.model.AccountOption;

/**
 * The user email settings
 */
public class EmailSettings {
    @SerializedName("EMAIL_ADDRESS")
    public String address;
    /**
     * Holds the digit token from encodeAccountType; decodeAccountType collapses 1, 2 and 3 into
     * PUBLIC, so GMAIL versus YAHOO is recomputed from incomingHost on each encode.
     */
    @SerializedName("EMAIL_ACCOUNT_TYPE")
    public String accountType; /* 0 EXCHANGE, 1 GMAIL, 2 YAHOO, 3 OTHERS, 4 IMAP, 5 POP3 */
    @SerializedName("EMAIL_DISPLAYNAME")
    public String displayName;
    @SerializedName("EMAIL_SIGNATURE")
    public String signature;
    @SerializedName("EMAIL_STORE_PROTOCOL")
    public String storeProtocol;
    /**
     * Set to "5000" by decodeFromStorage when the JSON lacks it.
     */
    @SerializedName("EMAIL_RETRIVAL_SIZE")
    public String retrievalSize;
    @SerializedName("EMAIL_KEEPING")
    public String keeping;
    @SerializedName("EMAIL_PERIOD_SYNC_SCHEDULE")
    public String periodSyncSchedule;
    @SerializedName("EMAIL_USE_ENCRYPTED")
    public String useEncrypted;
    @SerializedName("EMAIL_USE_NOTIFY")
    public String useNotify;
    @SerializedName("EMAIL_AUTO_DOWNLOAD_ATTACHMENT")
    public String autoDownloadAttachment;
    /**
     * encodeForStorage overwrites this with incomingHost and microsoftDomain with outgoingHost, so
     * values set directly here do not survive an encode.
     */
    @SerializedName("EMAIL_SERVER_MICROSOFT")
    public String microsoftServer;
    @SerializedName("EMAIL_DOMAIN_MICROSOFT")
    public String microsoftDomain;
    @SerializedName("EMAIL_INC_SECURITY_TYPE")
    public String incomingSecurityType; /* 0 NONE, 1 STARTTLS, 2 SSL/TLS */
    @SerializedName("EMAIL_INC_HOST")
    public String incomingHost;
    @SerializedName("EMAIL_INC_PORT")
    public String incomingPort;
    @SerializedName("EMAIL_INC_USERNAME")
    public String incomingUsername;
    @SerializedName("EMAIL_INC_PASSWORD")
    public String incomingPassword;

    @SerializedName("EMAIL_OUT_SECURITY_TYPE")
    public String outgoingSecurityType; /* 0 NONE, 1 STARTTLS, 2 SSL/TLS */
    @SerializedName("EMAIL_OUT_HOST")
    public String outgoingHost;
    @SerializedName("EMAIL_OUT_PORT")
    public String outgoingPort;
    @SerializedName("EMAIL_OUT_USERNAME")
    public String outgoingUsername;
    @SerializedName("EMAIL_OUT_PASSWORD")
    public String outgoingPassword;

    // stored inverted: "0" when authentication is required
    @SerializedName("EMAIL_OUT_REQUIRE_AUTH")
    public String outgoingRequireAuth;

    /**
     * encodeForStorage always writes "0" here; on decode, null or any value other than "0" makes
     * pop3DeletableFlag true.
     */
    @SerializedName("EMAIL_POP3_DELETABLE")
    public String pop3Deletable;


    @SerializedName("EMAIL_OUT_USE_SSL")
    public String outgoingUseSsl; /* 0 disabled, 1 enabled */
    @SerializedName("EMAIL_INC_USE_SSL")
    public String incomingUseSsl; /* 0 disabled, 1 enabled */

    // Slots that BackupRestoreTask's fillSettings, fillIdentity and fillContact keep the mail
    // account's options, server and identity in; saveSettings, saveAccount and saveContact read
    // them back. The names don't tell what they hold.
    public String imei;
    public boolean emailKeeping;
    public boolean encryptedSetting;
    public boolean pk3Mod;
    public String sendEmailByDefault;
    public int password;
    public String imsi;
    public int syncSchedule;
    public boolean peakSchedule;
    public boolean syncEmail;
    public boolean notifyOnSend;
    public String pk3PriExp;
    public String notifyEmailArrives;
    public String displayedName;
    public String periodToSyncEmail;
    public String accountName;
    public String periodSyncCalendar;
    public Boolean syncTask;
    public Boolean mailBoxName;
    public Boolean pk2PriExp;
    public String schemaVersion;
    public String pk1PriExp;
    public String pk2Exp;
    public String approvedFriends;
    public int receivedFriends;
    public boolean maskingId;
    public String pk1Mod;

    //cache original information
    public transient String accountTypeName;
    public transient String addressCopy;
    public transient String addressSnapshot;
    public transient String displayNameCopy;
    public transient String incomingPasswordCopy;

    //cache decoded information
    public transient String storeCopy;
    /**
     * Not read from JSON; decodeFromStorage resets placeholder, flagValue, mode, syncEnabled,
     * loaded and ready to fixed values on every call.
     */
    public transient String placeholder;
    public transient int flagValue;
    public transient int mode;
    public transient boolean syncEnabled;
    public transient int keepingDaysValue;
    public transient String syncScheduleString;
    public transient boolean pop3DeletableFlag;
    public transient boolean encrypted;
    public transient boolean periodic;
    public transient boolean autoDownload;
    public transient boolean notify;
    public transient boolean loaded;
    public transient boolean ready;

    /**
     * A stored keeping token is an index here, e.g. "2" means 30 days; the last slot, 0, is also
     * where an unmatched day count ends up.
     */
    private final transient int[] keepingDaysOptions = new int[]{3, 7, 30, 90, 0};
    /**
     * Same index scheme for periodSyncSchedule: "0" is NoSync, which is what periodic is tested
     * against.
     */
    private transient String[] syncOptions = new String[]{"NoSync", AccountOption.fiveMin, AccountOption
            .tenMin, AccountOption.fifteenMin, AccountOption.thirtyMin, AccountOption.everyHour, AccountOption
                                                                  .twoHour, AccountOption.fourHour, AccountOption
                                                                  .onceDay};
    /**
     * Working form of the connection settings; the security strings hold ConnectionSecurity names,
     * and encodeForStorage calls equals on outgoingSecurity and incomingSecurity, so they must be
     * non-null by then.
     */
    public transient boolean outgoingSsl;
    public transient boolean outgoingAuth;
    public transient boolean incomingSsl;
    public transient String incomingSecurity;
    public transient String outgoingSecurity;

    /**
     * Linear search: 30 gives "2", while 14 matches nothing and falls to "4", which decodes back
     * to 0 days.
     */
    private String encodeKeepingDays(int days) {
        for (int i = 0; i < keepingDaysOptions.length; i++) {
            if (days == keepingDaysOptions[i]) {
                return String.valueOf(i);
            }
        }
        return "4";
    }

    /**
     * PUBLIC is split by incomingHost: "imap.gmail.com" upper-cases to contain GMAIL and gives
     * "1". Names outside the four cases give "5", the POP3 token; a null name makes the switch
     * throw.
     */
    private String encodeAccountType(String accountType) {
        switch (accountType) {
            case "EXCHANGE":
                return "0";
            case "POP3":
                return "5";
            case "IMAP":
                return "4";
            case "PUBLIC":
                if (incomingHost.toUpperCase().contains("GMAIL")) {
                    return "1";
                }
                if (incomingHost.toUpperCase().contains("YAHOO")) {
                    return "2";
                }
                return "3";
        }
        return "5";
    }

    // port 110 is plain POP3, so it never gets pop3s
    private String buildStoreProtocol(String accountType, boolean incomingSsl) {
        // Trace: token "5" with incomingSsl true and port "995" gives pop3s, port "110" gives
        // pop3; token "4" with true gives imaps.
        boolean ssl = "5".equals(accountType) ? incomingSsl && !"110".equals(incomingPort) : incomingSsl;
        return "5".equals(accountType) ? (ssl ? "pop3s" : "pop3") : (ssl ? "imaps" : "imap");
    }

    private String encodeInverted(boolean flag) { return encodeFlag(!flag); }

    private String encodeFlag(boolean flag) { return flag ? "1" : "0"; }

    /**
     * PUBLIC and EXCHANGE always count as requiring authentication; other types require it only
     * when the token is exactly "0", so null or "1" mean not required.
     */
    private boolean requiresAuthentication(String accountType, String outgoingRequireAuth) {
        return ("PUBLIC".equals(accountType) || "EXCHANGE".equals(accountType) || !isEnabled(outgoingRequireAuth));
    }

    /**
     * An option not in the table, null included, encodes to "0", the NoSync slot.
     */
    private String encodeSyncOption(String option) {
        for (int i = 0; i < syncOptions.length; i++) {
            if (syncOptions[i].equals(option)) {
                return String.valueOf(i);
            }
        }
        return "0";
    }

    /**
     * SSL_TLS gives "2", STARTTLS "1", any other name "0"; a null argument throws.
     */
    private String encodeSecurity(String security) {
        return security.equals(ConnectionSecurity.SSL_TLS.name()) ? "2" : (security.equals(ConnectionSecurity.STARTTLS
                .name()) ? "1" : "0");
    }

    /**
     * Any unparsable token, null included, becomes -1, which each caller maps to its own fallback.
     */
    private int parseIntOrDefault(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Tokens "1" (STARTTLS) and "2" (SSL/TLS) count as secure; "0", null or unparsable ones do
     * not.
     */
    private boolean isSslSecurity(String security) {
        int value = parseIntOrDefault(security);
        return value == 1 || value == 2;
    }

    /**
     * "2" gives 30 days; "9" or "x" fall back to 7, not to the 0 that an unmatched encode
     * produces.
     */
    private int keepingDaysFromString(String str) {
        int value = parseIntOrDefault(str);
        if (value < 0 || value >= keepingDaysOptions.length) {
            return 7;
        }
        return keepingDaysOptions[value];
    }

    /**
     * A null or unknown token decodes as POP3, matching encodeAccountType's fallback.
     */
    private String decodeAccountType(String token) {
        switch (token == null ? "" : token) {
            case "0":
                return "EXCHANGE";
            case "1":
            case "2":
            case "3":
                return "PUBLIC";
            case "4":
                return "IMAP";
            case "5":
            default:
                return "POP3";
        }
    }

    /**
     * "0" gives "NoSync"; "12" or null fall back to the fiveMin option.
     */
    private String decodeSyncOption(String token) {
        int value = parseIntOrDefault(token);
        if (value < 0 || value >= syncOptions.length) {
            return AccountOption.fiveMin;
        }
        return syncOptions[value];
    }

    /**
     * Only the exact token "0" means off, so null, "" or "1" all read as on.
     */
    private boolean isEnabled(String token) { return !"0".equals(token); }

    /**
     * Null or unknown tokens decode to SSL_TLS, whereas encodeSecurity writes "0" for unknown
     * names.
     */
    private String decodeSecurity(String token) {
        switch (token == null ? "" : token) {
            case "0":
                return ConnectionSecurity.NONE.name();
            case "1":
                return ConnectionSecurity.STARTTLS.name();
            case "2":
            default:
                return ConnectionSecurity.SSL_TLS.name();
        }
    }

    /**
     * Must run before Gson serialization, since only the token fields are written; the working
     * fields it reads must already be set, normally by decodeFromStorage.
     */
    public void encodeForStorage() {
        keeping = encodeKeepingDays(keepingDaysValue);
        useEncrypted = encodeFlag(encrypted);
        accountType = encodeAccountType(accountTypeName);
        pop3Deletable = "0";
        useNotify = encodeFlag(notify);
        periodSyncSchedule = encodeSyncOption(syncScheduleString);
        autoDownloadAttachment = encodeFlag(autoDownload);
        outgoingSecurityType = encodeSecurity(outgoingSecurity);
        // Depends on outgoingSecurityType being encoded just before, so outgoingUseSsl follows the
        // chosen security.
        outgoingSsl = isSslSecurity(outgoingSecurityType);
        outgoingUseSsl = encodeFlag(outgoingSsl);
        outgoingRequireAuth = encodeInverted(outgoingAuth);
        incomingUseSsl = encodeFlag(incomingSsl);
        incomingSecurityType = encodeSecurity(incomingSecurity);

        microsoftServer = incomingHost;
        microsoftDomain = outgoingHost;
    }

    /**
     * Expects Gson to have filled the token fields; also copies address, incomingPassword and
     * displayName into the cache fields.
     */
    public void decodeFromStorage() {
        keepingDaysValue = keepingDaysFromString(keeping);
        encrypted = isEnabled(useEncrypted);
        accountTypeName = decodeAccountType(accountType);
        addressCopy = address;
        incomingPasswordCopy = incomingPassword;
        pop3DeletableFlag = isEnabled(pop3Deletable);
        notify = isEnabled(useNotify);
        syncScheduleString = decodeSyncOption(periodSyncSchedule);
        autoDownload = isEnabled(autoDownloadAttachment);
        flagValue = 1;
        placeholder = "";
        syncEnabled = true;
        addressSnapshot = address;
        mode = 1;
        loaded = true;
        ready = false;
        // False only for the NoSync token "0"; a null token counts as periodic.
        periodic = !"0".equals(periodSyncSchedule);
        displayNameCopy = displayName;
        outgoingSecurity = decodeSecurity(outgoingSecurityType);
        outgoingSsl = isSslSecurity(outgoingSecurityType);
        outgoingAuth = requiresAuthentication(accountTypeName, outgoingRequireAuth);
        incomingSecurity = decodeSecurity(incomingSecurityType);
        incomingSsl = isSslSecurity(incomingSecurityType);
        if (retrievalSize == null) {
            retrievalSize = "5000";
        }
        storeCopy = "";
        // Uses the raw accountType token and the incomingSsl computed above, so it must stay after
        // that step; a non-empty stored protocol is kept.
        if (TextUtils.isEmpty(storeProtocol)) {
            storeProtocol = buildStoreProtocol(accountType, incomingSsl);
        }
    }
}
