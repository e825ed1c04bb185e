/*
 * Gathers the fixed strings and small numbers the app uses when talking to its server: key names
 * for request and reply fields, short command and reply words, separators, and full endpoint
 * addresses. Each endpoint joins three parts by plain concatenation: a base string read from
 * AppConfig (HOLDER_VALUE_K or HOLDER_VALUE_L), a version segment ("v1/" or "v2/"), and a fixed
 * path segment. The class has no methods and no mutable state, so callers only read its fields.
 * Keys match as exact text, so case and underscores matter: "MASKINGID", "MASKING_ID" and
 * "masking_id" are three different keys.
 */
package com.rensario.encchat.app;

/**
 * Every field is public static final. Fields set from literals alone are compile-time constants,
 * so their text is copied into each class that reads them when that class is compiled. A changed
 * value therefore reaches only callers that are recompiled.
 */
public class ApiConstants {

    /**
     * Carries its own trailing slash, so it can sit directly between a base and a path segment:
     * base + "v1/" + segment, with no separator added.
     */
    public static final String API_V1_PATH = "v1/";
    /**
     * Most uppercase keys drop the underscore between words, as here, while others keep it, as
     * MSISDN_LIST does. A key must therefore be written exactly as declared, because a lookup by
     * "FRIEND_MASKING_ID" would not match "FRIENDMASKINGID".
     */
    public static final String FRIEND_MASKING_ID = "FRIENDMASKINGID";
    public static final String HASH = "HASH";
    public static final String GET_IDENTITY = "GET_IDENTITY";
    public static final String PASSWORD = "PASSWORD";
    public static final String ALICE_MASKING_ID = "ALICEMASKINGID";
    public static final String DATA = "DATA";
    public static final String CODE = "CODE";
    public static final String MSISDN_LIST = "MSISDN_LIST";
    public static final String SOURCE_COUNTRY = "SOURCE_COUNTRY";
    /**
     * ROOM_NAME_KEY and ROOM_NAME_FIELD further down both hold "ROOMNAME", while
     * ROOM_NAME_UNDERSCORE holds "ROOM_NAME". The first two compare equal under String.equals and
     * the third does not.
     */
    public static final String ROOM_JID_KEY = "ROOMJID";
    public static final String ROOM_NAME_KEY = "ROOMNAME";
    public static final String ROOM_HOST = "ROOMHOST";
    /**
     * ROOM_PASSWORD_FIELD further down holds the same "ROOMPASSWORD" text, so either name produces
     * the same key.
     */
    public static final String ROOM_PASSWORD = "ROOMPASSWORD";
    public static final String MEMBER_JID_LIST = "MEMBERJIDLIST";
    public static final String VERSION = "VERSION";
    public static final String FILE = "FILE";
    public static final String MASTER_KEY = "MASTERKEY";
    public static final String XMPP_PSW_FLAG = "XMPPPSWFLAG";
    public static final String BLOCKED_JID_LIST = "BLOCKED_JID_LIST";
    public static final String ACTION = "ACTION";
    public static final String EXIST = "EXIST";
    public static final String PROFILE = "PROFILE";
    public static final String OCCUPANTS = "OCCUPANTS";
    public static final String MESSAGE_TYPE_KEY = "MESSAGETYPE";
    public static final String ROOM_LOGO_URL = "ROOMLOGOURL";
    /**
     * Starts a family of paired names. PUB1_E, PUB2_N, PUB2_E, PUB3_N and PUB3_E follow further
     * down. The two names in each pair share a digit and differ only in their final N or E.
     */
    public static final String PUB1_N = "PUB1_N";
    public static final String HOST = "HOST";
    public static final String PLATFORM = "PLATFORM";
    public static final String IMSI = "IMSI";
    public static final String IMEI = "IMEI";
    public static final String MSISDN = "MSISDN";
    public static final String OTP = "OTP";
    public static final String DEVICE_NAME = "DEVICE_NAME";
    public static final String OS_VERSION = "OS_VERSION";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String TIMEZONE_OFFSET = "TIMEZONE_OFFSET";
    public static final String COUNTRY_CODE = "COUNTRY_CODE";
    public static final String SERVICE_ID = "SERVICE_ID";
    public static final String TOKEN = "TOKEN";
    public static final String TENANT_TOKEN = "TENANTTOKEN";
    public static final String CENTRAL_TOKEN = "CENTRALTOKEN";
    /**
     * JID, JID_LOWER ("jid") and TO_JID_KEY ("TO_JID") are separate keys, because they differ in
     * case or in prefix.
     */
    public static final String JID = "JID";
    public static final String BOB_MASKING_ID = "BOBMASKINGID";
    /**
     * Holds the same text as BOB_MASKING_ID, so the two names are interchangeable wherever the
     * value is compared. Editing one leaves the other as it is.
     */
    public static final String BOB_MASKING_ID_ALT = "BOBMASKINGID";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String MASKING_ID = "MASKINGID";
    /**
     * Keeps the underscore that MASKING_ID drops. Together with MASKING_ID_LOWER ("masking_id")
     * there are three spellings, and "MASKINGID".equals("MASKING_ID") is false.
     */
    public static final String MASKING_ID_UNDERSCORE = "MASKING_ID";

    /**
     * Second version segment, also with a trailing slash. Endpoints using it are put together the
     * same way as those using API_V1_PATH.
     */
    public static final String API_V2_PATH = "v2/";
    public static final String MESSAGE = "MESSAGE";
    public static final String MESSAGE_ID = "MESSAGE_ID";
    public static final String ACCOUNT_ID = "ACCOUNT_ID";
    public static final String PROFILE_ID = "PROFILE_ID";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String ACTUAL_STATUS = "ACTUAL_STATUS";
    public static final String ACTUAL_STATUS_DESC = "ACTUAL_STATUS_DESC";
    public static final String SUB_START_DATE = "SUB_START_DATE";
    public static final String SUB_START_TIME = "SUB_START_TIME";
    public static final String SUB_END_DATE = "SUB_END_DATE";
    public static final String SUB_END_TIME = "SUB_END_TIME";
    public static final String SUB_START_TIMESTAMP = "SUB_START_TIMESTAMP";
    public static final String SUB_END_TIMESTAMP = "SUB_END_TIMESTAMP";
    public static final String TRANSACTION_HISTORY = "TRANSACTION_HISTORY";
    public static final String TRANSACTION_METHOD_ID = "TRANSACTION_METHOD_ID";
    public static final String TRANSACTION_METHOD = "TRANSACTION_METHOD";
    public static final String FORCE_VERSION_ANDROID = "FORCE_VERSION_ANDROID";
    public static final String MEMBER_MASKING_ID = "MEMBERMASKINGID";
    public static final String KILL_ROOM = "KILLROOM";
    public static final String ROOM_NAME_FIELD = "ROOMNAME";
    /**
     * Holds "ROOM_JID", which is not equal to ROOM_JID_KEY ("ROOMJID") because of the underscore.
     */
    public static final String ROOM_JID_FIELD = "ROOM_JID";
    public static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    public static final String STAMP = "STAMP";
    public static final String FROM_JNAME = "FROM_JNAME";
    /**
     * Lowercase, unlike the keys around it, so a comparison against "ENC" with String.equals would
     * not match it.
     */
    public static final String ENC = "enc";
    public static final String ROOM_NAME_UNDERSCORE = "ROOM_NAME";
    public static final String PUB1_E = "PUB1_E";
    public static final String PUB2_N = "PUB2_N";
    public static final String PUB2_E = "PUB2_E";
    public static final String PUB3_N = "PUB3_N";
    public static final String PUB3_E = "PUB3_E";
    public static final String STATUS_MSG = "STATUS_MSG";
    public static final String JID_PASSWORD = "JID_PASSWORD";
    public static final String JID_HOST = "JID_HOST";
    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
    public static final String USER_MASKING_ID = "USERMASKINGID";
    public static final String ACCOUNT = "ACCOUNT";
    public static final String ACTIVATION_CODE = "ACTIVATION_CODE";
    public static final String STATUS = "STATUS";
    public static final String AVATAR = "AVATAR";
    /**
     * Holds "FROMJID", which differs from FROM_JID ("FROM_JID") further down by the underscore.
     * FROM_HOST is a separate key again.
     */
    public static final String FROM_JID_HOST_KEY = "FROMJID";
    public static final String FROM_HOST = "FROMHOST";
    /**
     * TO_JID holds "TOJID" and TO_JID_KEY holds "TO_JID"; the two names are not interchangeable.
     */
    public static final String TO_JID = "TOJID";
    public static final String TO_HOST = "TOHOST";
    public static final String UPLOAD_TYPE = "UPLOAD_TYPE";
    public static final String ROOM_ID = "ROOMID";
    public static final String UPLOAD_FILE = "UPLOAD_FILE";
    public static final String SETTING = "SETTING";
    public static final String EMAIL = "EMAIL";
    public static final String DELETE = "DELETE";
    public static final String FROM_JID = "FROM_JID";
    public static final String TO_JID_KEY = "TO_JID";

    // API endpoints
    public static final String ENDPOINT_URL_B_UPPER = AppConfig.HOLDER_VALUE_L + "v2/Kn79U7gTzF";
    /**
     * Endpoints are joined with nothing in between, so this one is HOLDER_VALUE_K, then "v1/",
     * then "tx7nrbGkeT". ENDPOINT_URL_B_UPPER just above writes "v2/" inside its own literal
     * instead of using API_V2_PATH, so editing API_V2_PATH does not move that endpoint.
     */
    public static final String ENDPOINT_URL_C_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "tx7nrbGkeT";
    public static final String ENDPOINT_URL_D_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "aslmQunzC7";
    /**
     * Endpoints use one of two bases. This one starts from HOLDER_VALUE_L, while C_UPPER and
     * D_UPPER start from HOLDER_VALUE_K. Moving an endpoint to the other base means changing its
     * prefix, not its path segment.
     */
    public static final String ENDPOINT_URL_E_UPPER = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "n0JvUHU7fc";
    public static final String ENDPOINT_URL_F_UPPER = AppConfig.HOLDER_VALUE_K + API_V2_PATH + "4aP3ofWfja";
    public static final String ENDPOINT_URL_G_UPPER = AppConfig.HOLDER_VALUE_K + API_V2_PATH + "V8vXZVAT4a";
    public static final String ENDPOINT_URL_H_UPPER = AppConfig.HOLDER_VALUE_K + API_V2_PATH + "uFRMPGgrkJ";
    public static final String ENDPOINT_URL_I_UPPER = AppConfig.HOLDER_VALUE_K + API_V2_PATH + "pDCkIrBcRs";
    public static final String ENDPOINT_URL_J_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "ub2NMv5KMb";
    public static final String ENDPOINT_URL_K_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "sUxtGsuIib";
    public static final String ENDPOINT_URL_L_UPPER = AppConfig.HOLDER_VALUE_K + API_V2_PATH + "cBvRsuzPNQ";
    public static final String ENDPOINT_URL_M_UPPER = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "iFhmy9j6X0";
    public static final String ENDPOINT_URL_N_UPPER = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "dbzItm8NLe";
    public static final String ENDPOINT_URL_O_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "5qjLN0gXwS";
    public static final String ENDPOINT_URL_P_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "X90CMuoj3L";
    /**
     * Combines HOLDER_VALUE_L with the v2 segment; other fields use other combinations, such as
     * HOLDER_VALUE_K with v2 for F_UPPER.
     */
    public static final String ENDPOINT_URL_Q_UPPER = AppConfig.HOLDER_VALUE_L + API_V2_PATH + "7K0opb5FPC";
    public static final String ENDPOINT_URL_R_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "uUSrz6ZRB8";
    public static final String ENDPOINT_URL_S_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "pdiheXrWRV";
    public static final String ENDPOINT_URL_T_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "LbvYbrSEY9";
    public static final String ENDPOINT_URL_U_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "bhNTAxLZf8";
    public static final String ENDPOINT_URL_V_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "iDQn1hFotH";
    public static final String ENDPOINT_URL_W_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "krycodsoli";
    public static final String ENDPOINT_URL_X_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "IWFuYFzfsv";
    public static final String ENDPOINT_URL_Y_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "edxTyCcFcF";
    public static final String ENDPOINT_URL_Z_UPPER = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "G8ym0l4hlk";
    /**
     * Path segments are copied as exact text, and nothing here checks them, so a single wrong
     * character gives a different address.
     */
    public static final String ENDPOINT_URL_AA = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "v5yJFFdkyu";
    /**
     * ENDPOINT_URL_AC on the next line is built from the same base, version and segment, so both
     * names resolve to equal strings.
     */
    public static final String ENDPOINT_URL_AB = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "s7FNy4QT8P";
    public static final String ENDPOINT_URL_AC = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "s7FNy4QT8P";
    public static final String ENDPOINT_URL_AD = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "ZP9jF8NOyd";
    /**
     * The fields are final, so each address is computed once and never changes afterwards, even if
     * the AppConfig field it was built from were later reassigned.
     */
    public static final String ENDPOINT_URL_A_UPPER = AppConfig.HOLDER_VALUE_K + API_V2_PATH + "aQabATDPeK";
    public static final String ENDPOINT_URL_E = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "dAOBNSq5vz";
    /**
     * Segment lengths vary, from five characters in ENDPOINT_URL_H and ENDPOINT_URL_W to ten in
     * ENDPOINT_URL_G, so no code should assume a fixed segment length.
     */
    public static final String ENDPOINT_URL_F = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "uIBjoIry";
    public static final String ENDPOINT_URL_G = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "xZCBUjiXCS";
    public static final String ENDPOINT_URL_H = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "szIpG";
    public static final String ENDPOINT_URL_I = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "KwTucoj";
    public static final String ENDPOINT_URL_J = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "JnRpwLc";
    public static final String ENDPOINT_URL_K = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "VnaPuQe";
    public static final String ENDPOINT_URL_L = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "qMhVpYDs8q";
    public static final String ENDPOINT_URL_M = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "ZeNhuumVX1";
    public static final String ENDPOINT_URL_N = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "IpZZL0S";
    public static final String ENDPOINT_URL_O = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "AMDgtfwjpa";
    public static final String ENDPOINT_URL_P = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "gEykItu";
    public static final String ENDPOINT_URL_Q = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "MhmhUFDRWZ";
    public static final String ENDPOINT_URL_R = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "HViM9ZgORr";
    public static final String ENDPOINT_URL_S = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "TQsdDwV9kL";
    public static final String ENDPOINT_URL_T = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "moajhkdfuf";
    public static final String ENDPOINT_URL_U = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "cb0dW89TDW";
    public static final String ENDPOINT_URL_V = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "mkuaJdGC";
    public static final String ENDPOINT_URL_W = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "y3Gts";
    public static final String ENDPOINT_URL_X = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "V3xZafFUmz";
    public static final String ENDPOINT_URL_Y = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "zGLr6C2sL6";
    public static final String ENDPOINT_URL_Z = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "AruQSjiqvZ";
    /**
     * Built like the other endpoints, from HOLDER_VALUE_K and "v1/"; only its segment text
     * differs.
     */
    public static final String ENDPOINT_URL_D = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "serverhost";
    public static final String ENDPOINT_URL_DF = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "uMlZQsgEH5";
    public static final String ENDPOINT_URL_B = AppConfig.HOLDER_VALUE_L + API_V1_PATH + "YKiyiufH";
    public static final String ENDPOINT_URL_C = AppConfig.HOLDER_VALUE_K + API_V1_PATH + "AfGzIm";
    /**
     * This is the text "0", not the int ZERO declared further down, and
     * "0".equals(Integer.valueOf(0)) is false.
     */
    public static final String ZERO_STRING = "0";
    /**
     * Stored as text, so comparing it with an int needs Integer.parseInt("2054") or String.valueOf
     * on the int first.
     */
    public static final String CODE_2054 = "2054";
    /**
     * Only an int is stored; the unit comes from the name alone. Read as milliseconds, 1200 is 1.2
     * seconds.
     */
    public static final int TIMEOUT_MS = 1200;
    /**
     * Always begins with "-999", the text of MINUS_999, followed by whatever HOLDER_VALUE_E holds.
     */
    public static final String NO_ID_WITH_SUFFIX = "-999" + AppConfig.HOLDER_VALUE_E;
    public static final String MINUS_999 = "-999";
    public static final String VCARD = "VCARD";
    public static final String ORDER_ID = "ORDERID";
    public static final String PACKAGE_NAME = "PACKAGENAME";
    public static final String PURCHASE_TIME = "PURCHASETIME";
    public static final String PURCHASE_TOKEN = "PURCHASETOKEN";
    public static final String PRODUCT_ID = "PRODUCTID";
    /**
     * RECIPIENT_MSISDN, RECIPIENT_MASKING_ID and SENDER_MASKING_ID each add a prefix to an
     * existing key stem, so they do not match MSISDN or MASKINGID themselves.
     */
    public static final String RECIPIENT_MSISDN = "RECIPIENTMSISDN";
    public static final String RECIPIENT_MASKING_ID = "RECIPIENTMASKINGID";
    public static final String SENDER_MASKING_ID = "SENDERMASKINGID";
    public static final String RESPONSE = "RESPONSE";
    public static final String CMD = "CMD";
    public static final String REQUEST = "REQUEST";
    public static final String CANCEL = "CANCEL";
    public static final String SMS_REQUEST = "SMS_REQUEST";
    public static final String APPROVED = "APPROVED";
    public static final String DENIED = "DENIED";
    public static final String PUSH_ID = "PUSH_ID";
    public static final String KRYPTO_CODE = "KRYPTO_CODE";
    public static final String URL = "URL";
    public static final String REINSTALL_FLAG = "REINSTALL_FLAG";
    public static final String TNC_READ_FLAG = "TNC_READ_FLAG";
    /**
     * Holds the same "ROOMPASSWORD" text as ROOM_PASSWORD.
     */
    public static final String ROOM_PASSWORD_FIELD = "ROOMPASSWORD";
    public static final String PRIORITY = "PRIORITY";
    public static final String GROUP_KEY = "GROUPKEY";
    public static final String KEY = "KEY";
    public static final String VER = "VER";
    /**
     * CUR_KEY_VER keeps its underscores while GROUP_KEY ("GROUPKEY") does not, so each must be
     * spelled exactly as declared.
     */
    public static final String CUR_KEY_VER = "CUR_KEY_VER";
    public static final String KEY_UPDATE = "KEY_UPDATE";
    public static final String UPDATE = "UPDATE";
    public static final String GET = "GET";
    /**
     * The lowercase keys start here and run to ACCOUNT_ID_LOWER. Several echo an uppercase key
     * above, for example MSISDN_LOWER "msisdn" beside MSISDN "MSISDN", but they never equal those
     * uppercase forms under String.equals.
     */
    public static final String ROOM_ID_LOWER = "room_id";
    public static final String HOST_LOWER = "host";
    public static final String PRIORITY_LOWER = "priority";
    public static final String NAME_LOWER = "name";
    public static final String PASSWORD_LOWER = "password";
    public static final String URL_LOWER = "url";
    public static final String DATE_LOWER = "date";
    public static final String MASKING_ID_LOWER = "masking_id";
    public static final String JID_LOWER = "jid";
    public static final String DISPLAY_NAME_LOWER = "display_name";
    public static final String PRESENCE_STATUS_LOWER = "presence_status";
    public static final String EMAIL_LOWER = "email";
    public static final String MSISDN_LOWER = "msisdn";
    public static final String ACCOUNT_ID_LOWER = "account_id";
    public static final String BINVAL = "BINVAL";
    /**
     * ONE and ONE_VALUE both hold 1, ZERO holds 0, and TWO_VALUE holds 2. As int constants they
     * can serve as switch case labels.
     */
    public static final int ONE = 1;
    public static final int ZERO = 0;
    public static final String STATUS_DESC = "STATUS_DESC";
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;
    /**
     * Stored as String rather than char, so they suit String.split and String.join. split reads
     * its argument as a regular expression, and for "," and ";" that matches the plain character.
     */
    public static final String COMMA = ",";
    public static final String SEMICOLON = ";";
    public static final String CALLER_MASKING_ID = "CALLERMASKINGID";
    public static final String TYPE = "TYPE";
    public static final String TRANSACTION_ID = "TRANSACTIONID";
    public static final String REMARKS = "REMARKS";
    public static final String DURATION = "DURATION";
    public static final String START_CONVERSATION = "START_CONVERSATION";
    /**
     * Mixed case "Unread", so it matches neither "UNREAD" nor "unread".
     */
    public static final String UNREAD = "Unread";
    public static final String SAME_CONVERSATION = "SAME_CONVERSATION";
    /**
     * The value is "isClickDeclinCallCall" exactly as spelled, so anything reading the flag back
     * should use this constant rather than retyping the text.
     */
    public static final String CLICK_DECLINE_CALL_FLAG = "isClickDeclinCallCall";
    public static final String NOTIFY_ID = "notifyId";
    public static final String SPACE = " ";
    /**
     * Holds "ISLOGIN" with no underscore.
     */
    public static final String IS_LOGIN = "ISLOGIN";

}
