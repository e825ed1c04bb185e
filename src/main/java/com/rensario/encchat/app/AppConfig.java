/*
 * Collects the app's shared settings as static fields: server values read once from a
 * ServerConfig2 instance, URL and query templates with bracketed tokens, key and table names,
 * numeric and string codes, time and size limits, and a few mutable runtime flags. Static fields
 * initialize top to bottom when the class is first initialized, so the server values feed
 * BASE_URL, and BASE_URL feeds every endpoint template concatenated from it. Several fields are
 * read from application resources and from AppEdition at that moment, so initialization needs
 * KryptoApplication.getInstance() to already return an instance with usable resources. The
 * templates are plain strings; nothing here fills their tokens. The one method, getAppVersionName,
 * reads the installed package's version name.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import enc.dallas.edition.AppEdition;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields initialized with a literal, or with an expression made only of literals, are compile-time
 * constants that javac copies into each caller, so reading them does not initialize this class,
 * and changing one means recompiling the classes that use it. Fields built from CONFIG_HOLDER,
 * BASE_URL, AppEdition or resources are not constants: the first read of any of them runs the
 * whole static initializer, including the resource lookups.
 */
public class AppConfig {
    private static final int CODE_ELEVEN = 11;
    /**
     * Built first, with CODE_ELEVEN as its only argument. The HOLDER_VALUE fields copy its field
     * values once during initialization, so if this instance's fields were reassigned later, the
     * copies would keep the old strings.
     */
    private static final ServerConfig2 CONFIG_HOLDER = new ServerConfig2(CODE_ELEVEN);
    /**
     * These copies must stay below CONFIG_HOLDER. The compiler rejects a read by simple name of a
     * static field declared further down as an illegal forward reference. Reordering through a
     * qualified name would instead read null at runtime.
     */
    public static final String HOLDER_VALUE_A = CONFIG_HOLDER.port;
    public static final String HOLDER_VALUE_B = CONFIG_HOLDER.imDomain;
    public static final String HOLDER_VALUE_C = CONFIG_HOLDER.conferenceDomain;
    public static final String HOLDER_VALUE_D = CONFIG_HOLDER.imHost;
    public static final String HOLDER_VALUE_E = CONFIG_HOLDER.imJid;
    public static final String HOLDER_VALUE_F = CONFIG_HOLDER.conferenceJid;
    public static final String HOLDER_VALUE_G = CONFIG_HOLDER.sipServer;
    public static final String HOLDER_VALUE_H = CONFIG_HOLDER.stunServer;
    public static final String HOLDER_VALUE_I = CONFIG_HOLDER.sipTlsUri;
    public static final String HOLDER_VALUE_J = CONFIG_HOLDER.apiHost;
    public static final String HOLDER_VALUE_K = CONFIG_HOLDER.apiUrl;
    public static final String HOLDER_VALUE_L = CONFIG_HOLDER.contactApiUrl;
    /**
     * BASE_URL is the apiUrl value under a second name. Every endpoint below is BASE_URL plus a
     * path, joined with no separator. For example, REGISTER_URL becomes apiUrl followed directly
     * by register.php, so the path depends on how apiUrl itself ends. All of these strings are
     * fixed once the class has initialized.
     */
    public static final String BASE_URL = HOLDER_VALUE_K;
    public static final String HOLDER_VALUE_N = CONFIG_HOLDER.environmentName;
    public static final String HOLDER_VALUE_O = CONFIG_HOLDER.sotoApiUrl;
    public static final String HOLDER_VALUE_P = CONFIG_HOLDER.sotoFilePath;
    /**
     * These flags are public, static and non-final, so any class can change them at runtime, and
     * one value is shared per process. They are neither volatile nor guarded by a lock, so the
     * Java memory model does not promise that a write on one thread is seen by another.
     */
    public static boolean IS_PRODUCTION = true;

    public static boolean IS_TEST_MODE = false;
    public static boolean IS_LOGGING_ENABLED = false;
    public static boolean IS_OFFLINE_MODE = false;
    public static boolean IS_FIRST_RUN = false;
    public static boolean IS_SECURE_MODE = true;
    /**
     * Built at class initialization from a fixed prefix followed by AppEdition.getEditionCode().
     * It is therefore not a compile-time constant, and its text differs per edition.
     */
    public static final String KRYPTO_USER_AGENT = "KRYPTO_ANDROID_3.200000" + AppEdition.getEditionCode();

    /**
     * Looked up once, through the application's resources, while the class initializes. The value
     * stays in a final field, so a later locale or configuration change does not update it.
     */
    public static final String OK_AVAILABLE_TEXT = KryptoApplication.getInstance().getResources()
            .getString(R.string.ok_available);

    public static final String UTF8_CHARSET = "UTF-8";
    /**
     * getAppVersionName returns this when the package lookup fails.
     */
    public static final String EMPTY_STRING = "";
    /**
     * INVALID_ID_B has the same "-999" value under a separate name. Changing one does not change
     * the other.
     */
    public static final String INVALID_ID = "-999";
    public static final String FREE_TRIAL_TYPE = "FREETRIAL";
    public static final String APK_DOWNLOAD_URL = "https://203.0.113.10/mobileApps/an/JuzChat.apk";
    public static final String PLAY_STORE_URL = "http://play.google.com/store/apps/details?id=com.rensario.encchat.app";
    public static final String APP_DISPLAY_NAME = "One Krypto";
    /**
     * Holds name=value pairs joined by ampersands, in form-encoded body layout, with a bracketed
     * token wherever a value goes. Each token must be replaced by its exact spelling, including
     * the brackets.
     */
    public static final String REGISTER_PARAMS = "MSISDN=[MSISDN]&PLATFORM=ANDROID&DEVICE_ID=[DEVICE_ID]&HANDSET_MODEL=[MODEL]&"
            + "DISPLAY_NAME=[DISPLAY_NAME]&APP_VERSION=[APP_VERSION]&JPASSWORD=[JPASSWORD]&COUNTRY_CODE=[COUNTRY_CODE]&OS_VERSION=[OS_VERSION]";
    public static final String CONTACT_SYNC_PARAMS = "SOURCE_COUNTRY=[S_COUNTRY]&SOURCE_JID=[S_JID]&MSISDN_LIST=[MSISDN_LIST]&TOKEN=[JC_TOKEN]";
    /**
     * This is a relative path with no BASE_URL in front, unlike USER_INFO_URL and the other
     * get_user_info templates further down. A caller has to supply the base itself.
     */
    public static final String USER_INFO_PATH = "get_user_info.php?HOST=[HOST]&JID=[JID]&TOKEN=[TOKEN]&USER_JID=[UJID]&TYPE=JID";
    public static final String MASKING_ID_PARAMS = "JID=[JID]&TOKEN=[JC_TOKEN]&MASKING_ID=[MASKING_ID]";
    public static final String BLOCKED_LIST_PARAMS = "JID=[JID]&BLOCKED_JID_LIST=[BLOCKED_JID_LIST]&TOKEN=[JC_TOKEN]";
    public static final String GET_ACTION_PARAMS = "JID=[JID]&TOKEN=[JC_TOKEN]&ACTION=GET";
    /**
     * [LAT] and [LNG] each appear twice, once for the map centre and once for the marker. A single
     * replace-all per token fills both places. Size is the tokens [WIDTH] and [HEIGHT] joined by
     * the letter x.
     */
    public static final String STATIC_MAP_URL = "http://maps.google.com/maps/api/staticmap?center=[LAT],[LNG]&zoom=16&markers=[LAT],[LNG]&size=[WIDTH]x[HEIGHT]&sensor=false";
    public static final String UPLOAD_FILE_PATH = "upload_file.php";
    /**
     * Computed at initialization as a fixed storage path, a slash, and
     * AppEdition.getEditionName(). For an edition named E, the result is /storage/sdcard0/E.
     */
    public static final String SDCARD_PATH = "/storage/sdcard0" + "/" + AppEdition.getEditionName();
    public static final String LOG_FILE_NAME = "log.txt";

    public static final int ZERO = 0;
    public static final int ONE = 1;
    public static final int THREE = 3;
    public static final int FIVE = 5;
    public static final int SIX = 6;
    public static final int EIGHT = 8;
    public static final int TEN = 10;
    /**
     * Several constants below repeat an earlier value under a suffixed name, for example TEN and
     * TEN_B. Each is an independent constant, so editing one leaves its twin unchanged.
     */
    public static final int TEN_B = 10;
    public static final int ELEVEN = 11;
    public static final int ELEVEN_B = 11;
    public static final int FOURTEEN = 14;
    public static final int FIFTEEN = 15;
    public static final int FIFTEEN_B = 15;
    public static final int NINETEEN = 19;
    public static final int TWENTY = 20;
    public static final int FORTY_ONE = 41;
    public static final int THIRTY_ONE = 31;
    public static final int THIRTY_TWO = 32;
    public static final int THIRTY_THREE = 33;
    public static final int THIRTY_FOUR = 34;
    public static final int SIZE_256 = 256;
    public static final int SIZE_4096 = 4096;
    public static final int MINUS_ONE = -1;

    public static final String CODE_100 = "100";
    public static final String CODE_200 = "200";
    public static final String CODE_MINUS_1 = "-1";
    public static final String CODE_MINUS_2 = "-2";
    public static final String CODE_MINUS_3 = "-3";
    public static final String CODE_MINUS_4 = "-4";
    public static final String CODE_MINUS_5 = "-5";
    public static final String CODE_MINUS_6 = "-6";

    public static final String PLATFORM_NAME = "ANDROID";

    public static final String CODE_01 = "01";
    public static final String CODE_02 = "02";
    public static final String CODE_00 = "00";
    public static final String FLAG_ONE = "1";
    /**
     * These two string values name channels. They are compared as plain strings, so case and
     * underscores must match exactly.
     */
    public static final String CELCOM_FE_CHANNEL = "CELCOM_FE";
    public static final String CELCOM_MO_MT_CHANNEL = "CELCOM_MO_MT";
    public static final String CODE_WITH_01 = "01";
    public static final String CODE_WITH_02 = "02";
    public static final String CODE_WITH_03 = "03";
    public static final String CODE_TWO = "2";
    public static final String CODE_03 = "03";
    public static final String CODE_04 = "04";
    public static final String CODE_05 = "05";
    public static final String CODE_STR_30 = "30";
    public static final String FAQ_URL = "http://www.chat-faq.example/beta/faq/";
    public static final String SATAY_ANDROID_KEY = "SATAY-ANDROID";
    public static final String MAINTENANCE_DATE_KEY = "MAINTENANCE_DATE";
    public static final String MAINTENANCE_MSG_KEY = "MAINTENANCE_MSG";
    public static final String FLAG_ZERO = "0";

    /**
     * These placeholder constants spell the same bracketed tokens that the templates contain.
     * Token spellings vary between templates: ACCOUNT_DETAILS_URL uses [DEVICENAME], while
     * DEVICE_NAME_PLACEHOLDER and INSTALL_LOG_URL use [DEVICE_NAME]. Substitution therefore has to
     * use each template's own spelling.
     */
    public static final String JID_PLACEHOLDER = "[JID]";
    public static final String EMAIL_ACCOUNT_PLACEHOLDER = "[EMAIL_ACCOUNT]";
    public static final String TOKEN_PLACEHOLDER = "[TOKEN]";

    public static final String COUNTRY_CODE_NUMBER_KEY = "COUNTRY_CODE_NUMBER";
    public static final String MASKING_ID_KEY = "MASKING_ID";
    public static final String PLATFORM_KEY = "PLATFORM";
    public static final String UNSEEN_MSG_COUNT_KEY = "UNSEEN_MSG_COUNT";
    public static final String PHOTO_TS_KEY = "PHOTO_TS";
    public static final String COUNT_KEY = "CNT";
    public static final String REAL_JID_KEY = "REAL_JID";
    public static final String REAL_DISPLAY_NAME_KEY = "REAL_DISPLAYNAME";
    public static final String PRIORITY_KEY = "PRIORITY";
    public static final String OCCUPANTS_KEY = "occupants";
    /**
     * These three string values name modes and are compared as text. 3G_only contains a digit and
     * mixed case.
     */
    public static final String AUTO_MODE = "auto";
    public static final String ALWAYS_MODE = "always";
    public static final String THREE_G_ONLY_MODE = "3G_only";
    public static final String SCREENSHOT_PREFIX = "SS_";
    public static final String MP3_EXTENSION = ".mp3";
    public static final String MP4_EXTENSION = ".mp4";
    /**
     * Each pattern carries a [SYSTEMTIME] token in place of a timestamp. For example, replacing it
     * with 1700000000000 gives IMG_1700000000000.
     */
    public static final String IMAGE_NAME_PATTERN = "IMG_[SYSTEMTIME]";
    public static final String AUDIO_NAME_PATTERN = "AUD_[SYSTEMTIME]";
    public static final String VIDEO_NAME_PATTERN = "VID_[SYSTEMTIME]";
    /**
     * This is a format string with two %s slots. String.format(VIDEO_NAME_FORMAT, "123", ".mp4")
     * gives VID_123.mp4.
     */
    public static final String VIDEO_NAME_FORMAT = "VID_%s%s";
    public static final String WALLPAPER_TYPE = "wallpaper";

    public static final String CHAT_TYPE = "chat";
    public static final String DOWNLOAD_URL_KEY = "DOWNLOAD_URL";
    public static final String FILENAME_KEY = "FILENAME";
    public static final String FILESIZE_KEY = "FILESIZE";
    public static final String MIME_TYPE_KEY = "MIME_TYPE";
    public static final String STATUS_CODE_KEY = "STATUS_CODE";
    public static final String STATUS_MSG_KEY = "STATUS_MSG";
    public static final String MEDIA_KEY = "MEDIA";
    public static final String TIMESTAMP_KEY = "TIMESTAMP";
    public static final String ID_KEY = "ID";
    public static final String SENDER_ID_KEY = "SENDER_ID";
    public static final String MSG_ID_KEY = "MSG_ID";
    public static final String DATA_KEY = "DATA";
    public static final String FROM_ME_KEY = "FROM_ME";
    public static final String STATUS_KEY = "STATUS";
    public static final String MSG_TYPE_KEY = "MSG_TYPE";
    public static final String FORMATTED_NUMBER_KEY = "FORMATTED_NUMBER";
    public static final String FORMATTED_NUMBER_ALT_KEY = "FORMATTEDNUMBER";
    public static final String CONTACT_ID_KEY = "CONTACT_ID";
    public static final String STATUS_MSG_ALT_KEY = "STATUS_MSG";
    public static final String EMAIL_KEY = "EMAIL";
    public static final String EMAIL_ACCOUNT_KEY = "EMAIL_ACCOUNT";
    public static final String ACCOUNT_KEY = "ACCOUNT";
    public static final String USER_STATUS_KEY = "USER_STATUS";
    public static final String MSISDN_KEY = "MSISDN";
    public static final String DISPLAY_NAME_KEY = "DISPLAY_NAME";
    public static final String NUMBER_KEY = "NUMBER";
    public static final String MODE_KEY = "MODE";
    public static final String MUC_JID_KEY = "MUC_JID";
    public static final String JID_KEY = "JID";
    public static final String UPDATE_CONTACT_INFO_ACTION = "update_contact_info";
    public static final String CONTACT_INFO_IMAGE_KEY = "content_contact_info_image";
    /**
     * This is another group of small ints repeating values declared above. The _B, _C and _D
     * suffixes only keep the names distinct.
     */
    public static final int ONE_B = 1;
    public static final int TWO_B = 2;
    public static final int THREE_B = 3;
    public static final int FIVE_B = 5;
    public static final int ZERO_B = 0;
    public static final int ONE_D = 1;
    public static final int TWO_D = 2;
    public static final int ZERO_D = 0;
    public static final int MINUS_ONE_B = -1;
    public static final int MINUS_TWO = -2;
    public static final int MINUS_THREE = -3;
    public static final String CHECK_CALL_ACTION = "CheckCall";
    public static final String OUTGOING_CALL_ACTION = "OutGoingCall";
    public static final String INCOMING_CALL_ACTION = "InComingGoingCall";
    public static final String NAME_CALLER_ACTION = "NameCaller";

    public static final int ZERO_C = 0;
    public static final int ONE_C = 1;
    public static final int TWO_C = 2;
    public static final int THREE_C = 3;

    /**
     * Computed in int arithmetic: 60 * 1000 = 60,000.
     */
    public static final int ONE_MINUTE_MILLIS = 60 * 1000;
    /**
     * The product 24 * 60 * 60,000 = 86,400,000 is computed as an int and then widened to long.
     * This is safe because it is well below the int maximum of 2,147,483,647.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * ONE_MINUTE_MILLIS;
    /**
     * Computed as 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final long TEN_MEGABYTES = 10 * 1024 * 1024; // bytes
    public static final long FIVE_SECONDS_MILLIS = 5000;
    public static final long FIVE_SECONDS_MILLIS_B = 5000;
    /**
     * Computed as an int before widening: 3 * 60 * 60 * 1000 = 10,800,000. Int arithmetic like
     * this overflows past about 24.8 days of milliseconds, so longer spans need a long operand, as
     * NINETY_DAYS_MILLIS has.
     */
    public static final long THREE_HOURS_MILLIS = 3 * 60 * 60 * 1000;
    /**
     * Computed as 12 * 60 * 1000 = 720,000.
     */
    public static final long TWELVE_MINUTES_MILLIS = 12 * 60 * 1000;
    /**
     * This and ONE_DAY_MILLIS_C equal ONE_DAY_MILLIS, 86,400,000, built from literals instead. The
     * int product still fits.
     */
    public static final long ONE_DAY_MILLIS_B = 24 * 60 * 60 * 1000;
    public static final long ONE_DAY_MILLIS_C = 24 * 60 * 60 * 1000;

    public static final String FLAG_ZERO_A = "0";
    public static final String FLAG_ONE_A = "1";
    public static final String FLAG_ZERO_D = "0";
    public static final String FLAG_ONE_E = "1";
    public static final String FLAG_TWO_C = "2";
    public static final String FLAG_THREE = "3";

    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_310 = 310;
    public static final int CODE_320 = 320;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_42 = 42;
    public static final String FLAG_ZERO_B = "0";
    public static final String FLAG_ONE_B = "1";
    public static final String CODE_9100 = "9100";
    public static final String CODE_1000 = "1000";
    public static final int ONE_THOUSAND = 1000;
    public static final long TEN_LONG = 10l;
    /**
     * ONE_DAY_MILLIS is a long, so the multiplication happens in long: 90 * 86,400,000 =
     * 7,776,000,000. That is larger than any int could hold.
     */
    public static final long NINETY_DAYS_MILLIS = 90 * ONE_DAY_MILLIS;
    public static final String GROUP_CHAT_TYPE = "groupchat";
    public static final String FLAG_ZERO_C = "0";
    public static final String FLAG_ONE_C = "1";
    public static final String FLAG_TWO_B = "2";
    public static final String CODE_201_B = "201";
    public static final String STATUS_KEY_ALT = "status";
    public static final String TS_KEY = "ts";
    /**
     * There is no initializer, so the field is null until some code assigns a cache. LruCache
     * evicts the least recently used entries once its size limit is reached.
     */
    public static LruCache<String, Bitmap> BITMAP_CACHE;
    public static final String UNKNOWN_MARKER = "XXX";

    /**
     * These are the database table names. They are plain strings, so renaming one here does not
     * rename a table that already exists on a device.
     */
    public static final String CONTACTS_TABLE = "jz_contacts";
    public static final String MESSAGES_TABLE = "jz_messages";
    public static final String KEYRING_TABLE = "krypto_keyring";
    public static final String FILES_TABLE = "jz_files";
    public static final String BLOCKED_TABLE = "jz_blocked";
    public static final String UNKNOWN_CONTACTS_TABLE = "jz_contacts_unknown";
    public static final String CONFERENCE_ACCOUNT_TABLE = "jz_conference_account";
    public static final String CONFERENCE_TABLE = "jz_conference";
    public static final String MUC_KEYRING_TABLE = "muc_krypto_keyring";
    public static final String DYNAMIC_HEADER_TABLE = "jz_dynamic_hdr";
    public static final String DYNAMIC_DETAIL_TABLE = "jz_dynamic_dtl";
    public static final String REQUEST_TABLE = "krypto_request";

    public static final String DATE_KEY = "date";
    public static final int ZERO_A = 0;
    public static final int ONE_A = 1;
    public static final int TWO_A = 2;
    /**
     * 65535 is the largest value a 16-bit port number can hold.
     */
    public static final int MAX_PORT_VALUE = 65535;
    public static final int LOCAL_PORT = 8091;
    public static final int SEVENTY = 70;

    public static final String INSERT_ACTION = "com.rensario.mtouche.intent.action.INSERT";
    public static final String EDIT_ACTION = "com.rensario.mtouche.intent.action.EDIT";

    public static final long FIVE_SECONDS_MILLIS_C = 5000;
    public static final String KS_PREFIX = "KS-";
    public static final String OLD_KEYRING_TABLE = "old_krypto_keyring";
    /**
     * The group key templates are fixed to BASE_URL at class initialization. Their tokens include
     * [GROUP_ID], plus [MUCKEY] for upload and [VERSION] for fetching a given key version.
     */
    public static final String MUC_KEY_UPLOAD_URL = BASE_URL + "key_muc_upload.php?JID=[JID]&TOKEN=[TOKEN]&GROUP_ID=[GROUP_ID]&KEY=[MUCKEY]";
    public static final String MUC_KEY_GET_URL = BASE_URL + "key_muc_getkey.php?JID=[JID]&TOKEN=[TOKEN]&GROUP_ID=[GROUP_ID]&VER=[VERSION]";
    public static final String MUC_KEY_INFO_URL = BASE_URL + "key_muc_getkeyinfo.php?JID=[JID]&TOKEN=[TOKEN]&GROUP_ID=[GROUP_ID]";
    public static final String MUC_USER_LATEST_KEY_URL = BASE_URL + "key_muc_get_user_latest_key.php?JID=[JID]&TOKEN=[TOKEN]&GROUP_ID=[GROUP_ID]";
    public static final String JID_SUFFIX = "_Jid";
    public static final String PNB_SUFFIX = "_PNB";
    public static final String ROOM_NAME_UPDATE = "ROOM_NAME_UPDATE";
    public static final String ROOM_LOGO_CHANGE = "ROOM_LOGO_CHANGE";
    public static final String RECEIVE_SIDE = "RECEIVE_SIDE";
    public static final String STATUS_CODE_ALT_KEY = "STATUS_CODE";
    public static final int ONE_TWENTY = 120;
    public static final String RAW_PREFIX = "RAW#";
    public static final String ACTION_KEY = "action";
    public static final String REFER_KEY = "refer";
    public static final String UPDATE_KEY = "update";
    public static final String LOW_VERSION_KEY = "LOW_VERSION";
    public static final String CONN_ACT_PREFIX = "ConAct:";
    public static final String ARR_DATA_KEY = "arrData";
    public static final String PENDING_INBOX_TABLE = "PendingInbox";
    public static final String EMAIL_LIST_KEY = "EMAIL_LIST";
    public static final String ENC_SUFFIX = "_enc";
    public static final String DECRYPTED_PREFIX = "Decrypted_";
    public static final String FEEDBACK_PREFS_NAME = "feedback_prefs";
    /**
     * PLATFORM is already fixed to ANDROID. [MESSAGE] carries free text, so the text needs
     * percent-encoding before it goes into a query string.
     */
    public static final String FEEDBACK_URL = BASE_URL + "feedback.php?TOKEN=[TOKEN]&JID=[JID]&MASKING_ID=[MASKING_ID]&OS_VERSION=[OS_VERSION]&PLATFORM=ANDROID&APP_VERSION=[APP_VERSION]&MESSAGE=[MESSAGE]";
    public static final String JID_PLACEHOLDER_B = "[JID]";
    public static final String MASKING_ID_PLACEHOLDER = "[MASKING_ID]";
    public static final String MESSAGE_PLACEHOLDER = "[MESSAGE]";
    /**
     * Each of these two prefixes takes a package name appended directly. The market scheme is
     * handled by a store app on the device, while the http form opens in a browser.
     */
    public static final String MARKET_DETAILS_PREFIX = "market://details?id=";
    public static final String PLAY_STORE_DETAILS_PREFIX = "http://play.google.com/store/apps/details?id=";
    public static final String IMSI_PLACEHOLDER = "[IMSI]";
    public static final String IMSI_REAL_PLACEHOLDER = "[IMSI_REAL]";
    public static final String HOST_PLACEHOLDER = "[HOST]";
    public static final String COUNTRY_CODE_PLACEHOLDER = "[COUNTRY_CODE]";
    public static final String OS_VERSION_PLACEHOLDER = "[OS_VERSION]";
    public static final String PLATFORM_PLACEHOLDER = "[PLATFORM]";
    public static final String PLATFORM_NAME_B = "ANDROID";
    public static final String IMEI_PLACEHOLDER = "[IMEI]";
    public static final String DEVICE_NAME_PLACEHOLDER = "[DEVICE_NAME]";
    public static final String APP_VERSION_PLACEHOLDER = "[APP_VERSION]";
    public static final String IS_SHOW_ERROR_LAYOUT_KEY = "IS_SHOW_ERROR_LAYOUT";
    public static final String SHOW_ERROR_LAYOUT_KEY = "SHOW_ERROR_LAYOUT";
    public static final String HIDE_ERROR_LAYOUT_KEY = "HIDE_ERROR_LAYOUT";
    public static final String CALL_LOGGED_IN_EVENT = "Call_logined";
    public static final String CALL_CONNECTED_EVENT = "Call_Connected";
    public static final String CALL_QUALITY_EVENT = "Call_Quality";
    public static final String STATUS_CALL_EVENT = "StatusCall";
    /**
     * Matches an optional minus sign, one or more digits, and an optional fraction with at least
     * one digit. For example, -12.5 and 7 match, while 12., .5 and +3 do not.
     */
    public static final String NUMERIC_REGEX = "-?\\d+(\\.\\d+)?";
    public static final int FIVE_HUNDRED = 500;
    public static final int THOUSAND_B = 1000;
    /**
     * Computed as 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    public static final long FIVE_MEGABYTES = 5 * 1024 * 1024; // bytes
    public static final String FORWARD_MSG_KEY = "FOWARD_MSG";
    public static final String FILE_NAME_KEY = "FILE_NAME";
    public static final String MSISDN_DEBUG_KEY = "MSISDN_DEBUG";
    public static final String FILE_ID_KEY = "FILE_ID";
    public static final String TYPE_KEY = "TYPE";
    public static final String FILENAME_ORIGINAL_KEY = "FILENAME_ORI";
    public static final String FILENAME_SYSTEM_KEY = "FILENAME_SYS";
    public static final String FILEPATH_SYSTEM_KEY = "FILEPATH_SYS";
    public static final String CONFERENCE_ID_KEY = "CONFERENCEID";
    public static final String GROUP_NAME_KEY = "GROUPNAME";
    public static final String FILE_DELETED_KEY = "FILE_DELETED";
    public static final String DELETED_KEY = "DELETED";
    public static final String TRANSACTION_ID_KEY = "TRANSACTION_ID";
    public static final String SIP_KEY = "SIP";
    public static final String ANSWER_KEY = "ANSWER";

    public static final int FOUR_A = 4;
    public static final int FIVE_A = 5;

    public static final String VALUE_KEY_B = "value";
    public static final String INVALID_ID_B = "-999";
    public static final String DELETE_ACTION = "DELETE";
    public static final String THUMBNAIL_KEY = "THUMBNAIL";
    public static final String GCM_KEY = "googleCloudMessage";
    public static final String SERVER_URL_KEY = "SERVER_URL";
    public static final String NETWORK_ERROR_TEXT = "Network error.";
    public static final long TWO_SECONDS_MILLIS = 2000;
    /**
     * These endpoints end at the script name or at a question mark. The ones ending in a question
     * mark expect the query to be appended directly after it.
     */
    public static final String REGISTER_URL = BASE_URL + "register.php";
    public static final String SEARCH_CONTACTS_URL = BASE_URL + "search_contacts.php?";
    public static final String SEARCH_FRIENDS_URL = BASE_URL + "search_friends.php?";
    public static final String GET_FRIENDS_INFO_TEMPLATE = BASE_URL + "get_friends_info.php?JID=[JID]&TOKEN=[TOKEN]";
    public static final String REMOVE_FRIEND_URL = BASE_URL + "remove_friend.php?JID=[JID]&TOKEN=[TOKEN]&MEMBER_JID=[MEMBER_JID]&API_VERSION=2.1";
    public static final String GET_FRIENDS_INFO_URL = BASE_URL + "get_friends_info.php?JID=[JID]&TOKEN=[TOKEN]";
    public static final String BACKUP_PWD_UPDATE_URL = BASE_URL + "backup_file_pwd_update?JID=[JID]&TOKEN=[TOKEN]&PASS=[PASSWORD]&MASTER_KEY=[MASTER_KEY]";
    /**
     * All four backup upload constants hold the same string, BASE_URL + backup_file_upload.php.
     */
    public static final String BACKUP_UPLOAD_URL_1 = BASE_URL + "backup_file_upload.php";
    public static final String BACKUP_UPLOAD_URL_2 = BASE_URL + "backup_file_upload.php";
    public static final String BACKUP_UPLOAD_URL_3 = BASE_URL + "backup_file_upload.php";
    public static final String BACKUP_UPLOAD_URL_4 = BASE_URL + "backup_file_upload.php";
    public static final String BACKUP_DOWNLOAD_URL = BASE_URL + "backup_file_download.php?JID=[JID]&TOKEN=[TOKEN]&PASS=[PASSWORD]";
    public static final String BACKUP_PWD_GET_URL = BASE_URL + "backup_file_pwd_get.php?JID=[JID]&TOKEN=[TOKEN]";
    /**
     * These two templates differ only in KEYSET, 1 versus 3. [F_JID] names the friend whose key is
     * requested.
     */
    public static final String FRIEND_PUBKEY_URL_KEYSET1 = BASE_URL + "key_getfriendpubkey.php?JID=[JID]&TOKEN=[TOKEN]&KEYSET=1&F_JID=[F_JID]";
    public static final String FRIEND_PUBKEY_URL_KEYSET3 = BASE_URL + "key_getfriendpubkey.php?JID=[JID]&TOKEN=[TOKEN]&KEYSET=3&F_JID=[F_JID]";
    public static final String OWN_PUBKEY_URL = BASE_URL + "key_getownpubkey.php?JID=[JID]&TOKEN=[TOKEN]&KEYSET=1";
    /**
     * Three public keys are carried as modulus and exponent pairs: PUB1N/PUB1E through
     * PUB3N/PUB3E, with tokens [MODULUS1]..[MODULUS3] and [EXPONENT1]..[EXPONENT3].
     */
    public static final String KEY_UPLOAD_URL = BASE_URL + "key_upload.php?JID=[JID]&PUB1N=[MODULUS1]&PUB1E=[EXPONENT1]&PUB2N=[MODULUS2]&PUB2E=[EXPONENT2]&PUB3N=[MODULUS3]&PUB3E=[EXPONENT3]&TOKEN=[TOKEN]";
    /**
     * Only [TOKEN] is left to fill here. JID, PUB1N and PUB1E are fixed literals, and the path
     * adds a kryptochat/ segment after BASE_URL.
     */
    public static final String KEY_UPLOAD_TEST_URL = BASE_URL + "kryptochat/key_upload.php?JID=37&PUB1N=123&PUB1E=456&TOKEN=[TOKEN]";
    /**
     * The caller's own id goes in the [OWNJID_TOBEREMOVE] token, and the other party goes in
     * [JID]. The approve and reject templates below differ only in GET_IDENTITY, true versus 0.
     */
    public static final String IDENTITY_GET_URL = BASE_URL + "identity_get.php?JID=[OWNJID_TOBEREMOVE]&TOKEN=[TOKEN]&BOB_JID=[JID]";
    public static final String IDENTITY_CHECK_URL = BASE_URL + "identity_check.php?JID=[OWNJID_TOBEREMOVE]&TOKEN=[TOKEN]&ALICE_JID=[JID]";
    public static final String IDENTITY_APPROVE_URL = BASE_URL + "identity_approve.php?JID=[OWNJID_TOBEREMOVE]&TOKEN=[TOKEN]&BOB_JID=[JID]&HASH=[HASH]&GET_IDENTITY=true";
    public static final String IDENTITY_REJECT_URL = BASE_URL + "identity_approve.php?JID=[OWNJID_TOBEREMOVE]&TOKEN=[TOKEN]&BOB_JID=[JID]&HASH=[HASH]&GET_IDENTITY=0";

    public static final String TNC_URL = "http://www.secure-messenger.example/tnc.html";
    public static final String HOME_URL = "http://www.secure-messenger.example/";
    public static final String CONTACT_US_URL = "http://www.carrier.example/personal/helpsupport/contactus/contactus-form";
    public static final String FAQ_KEY = "FAQ";
    public static final String CONTACT_US_KEY = "CONTACTUS";
    public static final String TNC_URL_B = "http://www.secure-messenger.example/tnc.html";
    public static final String SYNC_BLOCK_LIST_URL = BASE_URL + "sync_block_list.php?";
    public static final String TOKEN_TENANT_KEY = "TOKEN_TENANT";
    public static final String TOKEN_CENTRAL_KEY = "TOKEN_CENTRAL";
    public static final String IS_EXPIRED_KEY = "IS_EXPIRED";
    public static final String GET_JNAME_URL = BASE_URL + "get_jname.php?JID_LIST=";
    public static final String BASE_URL_ONLY = BASE_URL;
    /**
     * These chat-room templates use [MY_JID] for the caller. The bare [JID] and [TOKEN]
     * replacements do not fill it.
     */
    public static final String RETRIEVE_GROUP_CONVERSATION_URL = BASE_URL + "retrieve_group_conversation.php?JID=[MY_JID]&ROOM_JID=[ROOM_JID]&MESSAGE_ID=[MSG_ID]&TOKEN=[TOKEN]";

    /**
     * The room templates use [ROOM_ID] for the room. [M_JID_LIST] carries the member list in a
     * single value.
     */
    public static final String CREATE_CHATROOM_URL = BASE_URL + "create_chatroom.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&ROOM_NAME=[ROOM_NAME]&ROOM_PASSWORD=[ROOM_PWD]&MEMBER_JID_LIST=[M_JID_LIST]";
    public static final String GET_CHATROOMS_URL = BASE_URL + "get_chatrooms.php?JID=[MY_JID]&TOKEN=[TOKEN]";
    public static final String LEAVE_CHATROOM_URL = BASE_URL + "leave_chatroom.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&MEMBER_JID=[MEMBER_JID]";
    public static final String ADD_CHATROOM_MEMBER_URL = BASE_URL + "add_chatroom_member.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&MEMBER_JID=[MEMBER_JID]";
    public static final String UPDATE_CHATROOM_NAME_URL = BASE_URL + "update_chatroom_name.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&ROOM_NAME=[ROOM_NAME]";
    public static final String PROFILE_URL = BASE_URL + "profile/?JID=[JID]&SIZE=ORIGINAL";
    public static final String USER_INFO_URL = BASE_URL + "get_user_info.php?JID=[JID]&TOKEN=[TOKEN]&USER_JID=[USER_JID]";

    /**
     * CONFIRM_IAP_URL carries the purchase fields as query tokens. CONFIRM_IAP_PATH is the same
     * script without a query, for requests that send the fields another way.
     */
    public static final String CONFIRM_IAP_URL = BASE_URL + "confirm_iap.php?JID=[JID]&TOKEN=[TOKEN]&PLATFORM=[PLATFORM]&ORDER_ID=[ORDERID]&PACKAGE_NAME=[PACKAGENAME]&PRODUCT_ID=[PRODUCTID]&PURCHASE_TIME=[PURCHASETIME]&PURCHASE_TOKEN=[PURCHASETOKEN]";
    public static final String CONFIRM_IAP_PATH = BASE_URL + "confirm_iap.php";

    public static final String GET_IAP_LIST_URL = BASE_URL + "get_iap_list.php?JID=[JID]&TOKEN=[TOKEN]&PLATFORM=[PLATFORM]";

    public static final int SIXTY_ONE = 61;
    public static final int THREE_A = 3;
    public static final String ROOM_NAME_KEY = "room_name";
    public static final String INCOMING_CALL_GCM_KEY = "INCOMING_CALL_GCM";
    public static final String UPDATE_DELIVERED_KEY = "UPDATE_DELIVERED";
    public static final String REQUEST_KEY = "request";
    public static final String CLIPBOARD_KEY = "CLIPBOARD";

    /**
     * Here [JID] holds a room id, not a user id. A single [JID] replacement would put the same
     * value into any other template that shares the token.
     */
    public static final String CHATROOM_URL = BASE_URL + "chatroom/?ROOM_JID=[JID]&SIZE=ORIGINAL";

    public static final String LANG_ID = "id";
    public static final String LANGUAGE_PLACEHOLDER = "[LANGUAGE]";

    /**
     * Each split declaration is still one string, joined by + when the class initializes.
     */
    public static final String SEND_CODE_URL = BASE_URL
            + "send_code.php?COUNTRY_CODE=[COUNTRY_CODE]&MSISDN=[MSISDN]&CODE=[CODE]";
    public static final String CHANGE_MSISDN_URL = BASE_URL
            + "change_msisdn.php?JID=[JID]&TOKEN=[TOKEN]&MSISDN=[MSISDN]";
    public static final String UPDATE_MSISDN_URL = BASE_URL
            + "update_msisdn.php?JID=[JID]&TOKEN=[TOKEN]&MSISDN=[MSISDN]&IMSI_REAL=[IMSI_REAL]";
    public static final String UPDATE_MSISDN_FLAG_URL = BASE_URL
            + "update_msisdn_flag.php?JID=[JID]&TOKEN=[TOKEN]&IMSI_REAL=[IMSI_REAL]";
    public static final String UPDATE_DISPLAY_NAME_URL = BASE_URL
            + "update_own_display_name.php?JID=[JID]&TOKEN=[TOKEN]&DISPLAY_NAME=[DISPLAY_NAME]";
    public static final String UPDATE_TNC_URL = BASE_URL
            + "update_tnc.php?JID=[JID]&TOKEN=[TOKEN]";
    public static final String CHECK_IAP_VALIDITY_URL = BASE_URL
            + "check_iap_item_validity.php?JID=[JID]&TOKEN=[TOKEN]&PLATFORM=[PLATFORM]&PURCHASE_TOKEN=[PURCHASE_TOKEN]&PRODUCT_ID=[PRODUCT_ID]&TRANSACTION_ID=[TRANSACTION_ID]";


    /**
     * [PURCHASE_TOKEN] appears twice in this template. A replace-all fills both occurrences with
     * the same value, while a single first-match replace would leave the second token in place.
     */
    public static final String IAP_RESTORE_URL = BASE_URL + "iap_restore.php?"
            + "JID=[JID]&TOKEN=[TOKEN]&PLATFORM=[PLATFORM]&PURCHASE_TOKEN=[PURCHASE_TOKEN]"
            + "&SERVICE_ID=[SERVICE_ID]&PACKAGE_NAME=[PACKAGE_NAME]&PRODUCT_ID=[PRODUCT_ID]&PURCHASE_TOKEN=[PURCHASE_TOKEN]&CURRENCY_CODE=[CURRENCY_CODE]"
            + "&RECEIPT=[RECEIPT]&SANDBOX=[SANDBOX]";

    /**
     * Device and password-flag fields use [DEVICENAME] and [REQUESTPASSWORDFLAG]. Each must be
     * replaced with exactly that spelling.
     */
    public static final String ACCOUNT_DETAILS_URL = BASE_URL + "account_details.php?HOST=[HOST]"
            + "&IMSI=[IMSI]&IMEI=[IMEI]&APP_VERSION=[APP_VERSION]&DEVICE_NAME=[DEVICENAME]" + "" + "&OS_VERSION=[OS_VERSION]"
            + "&XMPP_PSW_FLAG=[REQUESTPASSWORDFLAG]&TIMEZONE_OFFSET=[TIMEZONE_OFFSET]&USER_FROM=[USER_FROM]";

    /**
     * [PLATFORM] is a token here, not a fixed value, so PLATFORM_NAME_B or a similar value has to
     * be substituted.
     */
    public static final String ACCOUNT_REGISTER_URL = BASE_URL + "account_register.php?HOST=[HOST]" + "&PLATFORM="
            + "[PLATFORM]" + "&IMSI=[IMSI]" + "&IMEI=[IMEI]" + "&DEVICE_NAME="
            + "[DEVICENAME]&" + "OS_VERSION=[OS_VERSION]&APP_VERSION="
            + "[APP_VERSION]&DEVICE_ID=[DEVICE_ID]&"
            + "TIMEZONE_OFFSET=[TIMEZONE_OFFSET]";

    /**
     * The login id token is [MASKINGID], with no underscore. It differs from
     * MASKING_ID_PLACEHOLDER, which is [MASKING_ID]. XMPP_PSW_FLAG is fixed to 1.
     */
    public static final String ACCOUNT_LOGIN_URL = BASE_URL + "account_login.php?HOST=[HOST]" + "&LOGIN_ID="
            + "[MASKINGID]" + "&PASSWORD=[PASSWORD]&IMSI=[IMSI]" + "&IMEI=[IMEI]"
            + "&" + "DEVICE_NAME=" + "[DEVICENAME]&OS_VERSION=[OS_VERSION]&APP_VERSION=[APP_VERSION]"
            + "&TIMEZONE_OFFSET=[TIMEZONE_OFFSET]&XMPP_PSW_FLAG=1&USER_FROM=&PLATFORM=[PLATFORM]&"
            + "&DEVICE_ID=[DEVICE_ID]";

    public static final String FREE_TRIAL_URL = BASE_URL + "subscription_freetrial.php?JID="
            + "[JID]&TOKEN=[TOKEN]";

    public static final String KRYPTOCODE_TOPUP_URL = BASE_URL + "kryptocode_topup.php?JID=[JID]"
            + "&TOKEN=[TOKEN]&KCODE=" + "[KRYPTOCODE]";

    /**
     * This template and USER_INFO_MSISDN_URL call the same script. They differ in the lookup
     * parameter and the TYPE value, EMAIL_ACCOUNT versus MSISDN.
     */
    public static final String USER_INFO_EMAIL_URL = BASE_URL + "get_user_info.php?"
            + "HOST=[HOST]&JID=[JID]&TOKEN=[TOKEN]&USER_EMAIL_ACCOUNT=[EMAIL]&TYPE=EMAIL_ACCOUNT";

    public static final String USER_INFO_MSISDN_URL = BASE_URL + "get_user_info.php?"
            + "HOST=[HOST]&JID=[JID]&TOKEN=[TOKEN]&USER_MSISDN=[MSISDN]&TYPE=MSISDN";

    public static final String UPDATE_EMAIL_ACCOUNT_URL = BASE_URL + "update_email_account.php?JID="
            + "[JID]&TOKEN=[TOKEN]&EMAIL_ACCOUNT=" + "[EMAIL]&API_VERSION=2.1";

    public static final String SET_AUTO_RESPONSE_URL = BASE_URL + "set_auto_response.php?JID=[JID]&"
            + "TOKEN=[TOKEN]&" + "AUTO_RESPONSE=[AUTO_RESPONSE]&RESPONSE_MESSAGE="
            + "[RESPONSE_MESSAGE]";

    public static final String GET_AUTO_RESPONSE_URL = BASE_URL + "get_auto_response.php?JID=[JID]&"
            + "TOKEN=[TOKEN]";

    public static final String SEND_VERIFICATION_EMAIL_URL = BASE_URL + "send_verification_email_account.php"
            + "?TOKEN=[TOKEN]&JID=[JID]&EMAIL_ACCOUNT=[EMAIL_ACCOUNT]";

    /**
     * Unlike ACCOUNT_DETAILS_URL, this template uses [DEVICE_NAME] with an underscore, and it adds
     * [IMSI_REAL] and [COUNTRY_CODE].
     */
    public static final String INSTALL_LOG_URL = BASE_URL + "install_log.php?HOST=[HOST]&PLATFORM="
            + "[PLATFORM]" + "&IMSI=[IMSI]&IMEI=[IMEI]&" + "IMSI_REAL=[IMSI_REAL]&DEVICE_NAME=[DEVICE_NAME]"
            + "&OS_VERSION=[OS_VERSION]&APP_VERSION="
            + "[APP_VERSION]&COUNTRY_CODE=[COUNTRY_CODE]";

    /**
     * Ends with ROOM_JID=, so a room id is appended directly with no token replacement.
     */
    public static final String CHATROOM_ROOM_PREFIX_URL = BASE_URL + "chatroom/?ROOM_JID=";

    public static final String REGISTER_PN_URL = BASE_URL + "register_pn.php";

    public static final String UPDATE_LANGUAGE_URL = BASE_URL + "update_language.php?JID=[JID]&TOKEN=[TOKEN]&LANGUAGE=[LANGUAGE]";

    public static final String BACKUP_CONTACTS_GET_URL = BASE_URL + "backup_contacts.php?TOKEN=[TOKEN]&JID=[JID]&STATUS=[STATUS]&CMD=GET";
    public static final String BACKUP_CONTACTS_UPDATE_URL = BASE_URL + "backup_contacts.php?TOKEN=[TOKEN]&JID=[JID]&FRIEND_JID=[FRIEND_JID]&DATA=[DATA]&STATUS=[STATUS]&VERSION=[VERSION]&CMD=UPDATE";
    public static final String EV_DETAILS_URL = BASE_URL + "ev_details.php?JID=[JID]&CID=[CID]&TOKEN=[TOKEN]";
    public static final String EV_LIST_URL = BASE_URL + "ev_list.php?JID=[JID]&TOKEN=[TOKEN]";
    public static final String EV_FEEDBACK_URL = BASE_URL + "ev_feedback.php?JID=[JID]&CID=[CID]&TOKEN=[TOKEN]&CMD=[CMD]";

    /**
     * A zero-length array has no elements to change, so this one instance can be shared wherever
     * an empty String[] is needed.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static final String UNKNOWN_VALUE = "UNKNOWN";
    public static final String SPACE = " ";
    /**
     * This is the percent-encoding of SPACE, for replacing spaces inside URL values.
     */
    public static final String ENCODED_SPACE = "%20";
    public static final String TOKEN_PLACEHOLDER_B = "[TOKEN]";

    public static final String FROM_PROFILE_SOURCE = "FromProfile";
    public static final String FROM_CONTACTS_SOURCE = "FromContacts";
    public static final String EMAIL_FROM_PROFILE_SOURCE = "emailFromProfile";
    public static final String SRC_KEY = "src";
    public static final String SERVER_KEY = "server";
    public static final String VALUE_KEY = "value";

    /**
     * One mutable map shared across the process. HashMap has no synchronization, so concurrent
     * writers need outside coordination, and the map keeps entries until someone removes them.
     */
    public static Map<String, Integer> ROW_INDEX_MAP = new HashMap<String, Integer>();
    /**
     * This is a plain boolean. Checking it and then setting it from two threads is not atomic, so
     * both threads can see false before either one writes true.
     */
    public static boolean IS_SYNC_RUNNING = false;
    /** Unknown senders' profiles are fetched from the API when a message arrives from them. */
    public static boolean userInfoSyncEnabled = true;
    /** The XMPP password is the one the activation server gave (AccountStatus), not a local one. */
    public static boolean useActivationPassword = true;
    public static final String LANG_IN = "in";
    public static final String LANG_EN = "en";
    public static final String SEMICOLON = ";";

    public static final String CANCEL_SENDING_TEXT = "Cancel Sending";
    public static final String CANCEL_TEXT = "Cancel";
    /**
     * Three fields hold the same Call_ended resource under different names. Each one does its own
     * lookup at initialization, and all three are fixed afterwards.
     */
    public static final String CALL_ENDED_TEXT_A = KryptoApplication.getInstance().getResources()
            .getString(R.string.Call_ended);
    public static final String CALL_ENDED_TEXT_B = KryptoApplication.getInstance().getResources()
            .getString(R.string.Call_ended);
    public static final String CANCELLED_CALL_TEXT = KryptoApplication.getInstance().getResources()
            .getString(R.string.Cancelled_Call);
    public static final String MISSED_CALL_TEXT = KryptoApplication.getInstance().getResources()
            .getString(R.string.Missed_Call);
    public static final String CALL_ENDED_TEXT_C = KryptoApplication.getInstance().getResources()
            .getString(R.string.Call_ended);
    /**
     * More repeated small ints. TWENTY_B equals TWENTY.
     */
    public static final int THIRTY = 30;
    public static final int TWENTY_B = 20;
    public static final String TWITTER_PACKAGE = "twitter";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String NAME_FREE_CALL_KEY = "NAME_FREE_CALL";
    public static final String OUT_GOING_FREE_CALL_KEY = "OUT_GOING_FREE_CALL";
    public static final String QUOTE = "\"";
    /**
     * This is a char, not a String, for char-based calls. SPACE holds the same character as a
     * String.
     */
    public static final char SPACE_CHAR = ' ';
    public static final String FILE_URI_PREFIX = "file://";
    public static final String MESSAGE_TYPE_KEY = "MESSAGE_TYPE";

    /**
     * Computed as long because ONE_DAY_MILLIS is long: 15 * 86,400,000 = 1,296,000,000.
     */
    public static final long FIFTEEN_DAYS_MILLIS = 15 * ONE_DAY_MILLIS;

    /**
     * Computed as an int and then widened: 2 * 60 * 1000 = 120,000.
     */
    public static final long TWO_MINUTES_MILLIS = 2 * 60 * 1000;
    public static final String FLAG_ONE_D = "1";
    /**
     * 5060 and 5061 are the standard default ports for SIP over plain transport and over TLS.
     */
    public static final int SIP_PORT = 5060;
    public static final int SIP_TLS_PORT = 5061;
    public static final String SUPPORT_EMAIL = "support@secure-messenger.example";
    public static final String MARKET_URL = "market://details?id=com.rensario.encchat.app";
    public static final String SENDER_JID_KEY = "sender_jid";
    public static final String ROOM_JID_KEY = "room_jid";
    public static final String ROOM_LOGO_URL_KEY = "room_logo_url";

    /**
     * Takes any Context. Only getPackageManager() and getPackageName() are used, so an application
     * or activity context gives the same result for this package.
     */
    public static final String getAppVersionName(Context context) {
        // Pre-set to the empty string so that the failure path has something to return.
        String m = EMPTY_STRING;
        PackageInfo packageInfo;
        try {
            // A flags value of 0 asks for no optional sections such as activities or signatures.
            // versionName is part of the basic data and needs no flag.
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // This is the version name declared for the installed package.
            m = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // If NameNotFoundException is thrown, it is swallowed and "" is returned. A caller cannot
        // tell a failed lookup apart from an empty version name.
        return m;
    }
}
