/*
 * Holds app-wide values: endpoint templates, timeouts, status and type codes, map keys, table
 * names and media file patterns, plus a few mutable static fields shared across the process. Most
 * String and numeric fields are compile-time constants, which Java inlines into callers, so
 * reading them does not run this class's static initializer. Touching a non-constant field such as
 * OK_AVAILABLE_MESSAGE, EMPTY_STRING_ARRAY, blockedCounts or thumbnailCache does run it, and that
 * initializer reads a string resource through KryptoApplication.getInstance().
 */
package com.rensario.encchat.app;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.HashMap;
import java.util.Map;

public class AppConstants
{
    public static final String APP_NAME = "Messenger";
    public static final String APP_LABEL = "Messenger";
    public static final String APP_VERSION = "3.01";
    /**
     * Built from APP_VERSION, so it reads MESSENGER_ANDROID_3.01 and changes whenever the version
     * does; LOG_SOURCE reuses it.
     */
    public static final String APP_USER_AGENT = "MESSENGER_ANDROID_" + APP_VERSION;

    public static final String APK_DOWNLOAD_URL = "https://203.0.113.10/mobileApps/an/Messenger.apk";
    public static final String SPACE = " ";
    /**
     * XMPP_HOST and XMPP_DOMAIN hold the same text but are separate constants. Changing one leaves
     * the other as it is, and USER_JID_SUFFIX follows only XMPP_DOMAIN.
     */
    public static final String XMPP_HOST = "im.messenger.example";
    // The remote logger (com.drasarex.sdk.log): its source name, and the environment's log file
    // under external storage and log server.
    public static final String LOG_SOURCE = APP_USER_AGENT;
    public static final String LOG_PATH = AppConfig.HOLDER_VALUE_P;
    public static final String LOG_SERVER = AppConfig.HOLDER_VALUE_O;
    /**
     * The port is a String, not an int, so code that needs a number has to parse it.
     */
    public static final String XMPP_PORT = "8080";

    //URLs
    public static final String API_BASE_URL = "https://api.messenger.example/";
    /**
     * Same text as API_BASE_URL but not derived from it. Each endpoint below concatenates
     * API_BASE_URL, so editing this one changes none of them.
     */
    public static final String API_BASE_URL_ALT = "https://api.messenger.example/";
    public static final String REGISTER_URL = API_BASE_URL + "register.php";
    /**
     * Bracketed tokens such as [MSISDN] are literal text in these templates, and each must be
     * replaced before sending. SEARCH_CONTACTS_URL and SYNC_BLOCK_LIST_URL end in '?', so their
     * parameter strings can be appended directly; REGISTER_URL has no '?'.
     */
    public static final String REGISTER_PARAMS = "MSISDN=[MSISDN]&PLATFORM=ANDROID&DEVICE_ID=[DEVICE_ID]&HANDSET_MODEL=[MODEL]&DISPLAY_NAME=[DISPLAY_NAME]&APP_VERSION=[APP_VERSION]&JPASSWORD=[JPASSWORD]&COUNTRY_CODE=[COUNTRY_CODE]&OS_VERSION=[OS_VERSION]";
    public static final String SEARCH_CONTACTS_URL = API_BASE_URL + "search_contacts.php?";
    public static final String SEARCH_CONTACTS_PARAMS = "SOURCE_COUNTRY=[S_COUNTRY]&SOURCE_JID=[S_JID]&MSISDN_LIST=[MSISDN_LIST]&TOKEN=[JC_TOKEN]";
    public static final String SYNC_BLOCK_LIST_URL = API_BASE_URL + "sync_block_list.php?";
    public static final String SYNC_BLOCK_LIST_PARAMS = "JID=[JID]&BLOCKED_JID_LIST=[BLOCKED_JID_LIST]&TOKEN=[JC_TOKEN]";
    /**
     * No URL of its own here. It differs from the sync parameters by dropping BLOCKED_JID_LIST and
     * adding ACTION=GET.
     */
    public static final String GET_BLOCK_LIST_PARAMS = "JID=[JID]&TOKEN=[JC_TOKEN]&ACTION=GET";
    /**
     * GET_JNAME_URL, PROFILE_URL and CHATROOM_URL end with an open parameter, so the value is
     * appended rather than substituted.
     */
    public static final String GET_JNAME_URL = API_BASE_URL + "get_jname.php?JID_LIST=";
    /**
     * [LAT] and [LNG] each appear twice, so replacing only the first match would leave the marker
     * position unfilled.
     */
    public static final String STATIC_MAP_URL = "http://maps.google.com/maps/api/staticmap?center=[LAT],[LNG]&zoom=16&markers=[LAT],[LNG]&size=[WIDTH]x[HEIGHT]&sensor=false";
    public static final String PROFILE_URL = API_BASE_URL + "profile/?JID=";
    /**
     * PROFILE_URL ends in '?JID=', so [JID] becomes that parameter's value. With JID x, the result
     * ends '?JID=x&SIZE=ORIGINAL'.
     */
    public static final String PROFILE_ORIGINAL_URL = PROFILE_URL + "[JID]&SIZE=ORIGINAL";
    public static final String FAQ_URL = "http://www.messenger.example/beta/faq/";
    public static final String UPLOAD_FILE_PATH = "upload_file.php";
    public static final String CHATROOM_URL = API_BASE_URL + "chatroom/?ROOM_JID=";
    public static final String SET_AUTO_RESPONSE_URL = API_BASE_URL + "set_auto_response.php?JID=[JID]&TOKEN=[TOKEN]&AUTO_RESPONSE=[AUTO_RESPONSE]&RESPONSE_MESSAGE=[RESPONSE_MESSAGE]";
    public static final String GET_AUTO_RESPONSE_URL = API_BASE_URL + "get_auto_response.php?JID=[JID]&TOKEN=[TOKEN]";
    public static final String GET_USER_INFO_URL = API_BASE_URL + "get_user_info.php?JID=[JID]&TOKEN=[TOKEN]&USER_JID=[USER_JID]";
    public static final String RETRIEVE_GROUP_CONVERSATION_URL = API_BASE_URL + "retrieve_group_conversation.php?JID=[MY_JID]&ROOM_JID=[ROOM_JID]&MESSAGE_ID=[MSG_ID]&TOKEN=[TOKEN]";
    public static final String CREATE_CHATROOM_URL = API_BASE_URL + "create_chatroom.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&ROOM_NAME=[ROOM_NAME]&ROOM_PASSWORD=[ROOM_PWD]&MEMBER_JID_LIST=[M_JID_LIST]";
    public static final String GET_CHATROOMS_URL = API_BASE_URL + "get_chatrooms.php?JID=[MY_JID]&TOKEN=[TOKEN]";
    public static final String LEAVE_CHATROOM_URL = API_BASE_URL + "leave_chatroom.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&MEMBER_JID=[MEMBER_JID]";
    public static final String ADD_CHATROOM_MEMBER_URL = API_BASE_URL + "add_chatroom_member.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&MEMBER_JID=[MEMBER_JID]";
    public static final String UPDATE_CHATROOM_NAME_URL = API_BASE_URL + "update_chatroom_name.php?JID=[MY_JID]&TOKEN=[TOKEN]&ROOM_JID=[ROOM_ID]&ROOM_NAME=[ROOM_NAME]";
    public static final String REGISTER_PN_URL = API_BASE_URL + "register_pn.php";

    public static final int MAX_RESULTS = 100;
    /**
     * 10485760 bytes is 10 × 1024 × 1024, that is 10 MiB.
     */
    public static final long MAX_FILE_SIZE = 10485760;


    /**
     * REQUEST_TIMEOUT_MS is a long with the same value as DELAY_5000_MS. NETWORK_TIMEOUT_MS is an
     * int twelve times larger.
     */
    public static final long REQUEST_TIMEOUT_MS = 5000;       //in ms
    public static final int NETWORK_TIMEOUT_MS = 60000;

    public static final int KEY_VERSION = 1;
    public static final int RETRY_COUNT = 5;
    public static final int MAX_ATTEMPTS = 5;
    public static final long TWO_SECONDS_MS = 2000;
    public static final int RETRY_LIMIT = 10;
    public static final long DELAY_5000_MS = 5000;
    public static final int BUFFER_SIZE = 4096;
    public static final long ONE_DAY_MS = 86400000L;
    /**
     * Derived from ONE_DAY_MS: 86400000 / 8 = 10800000 ms, which is three hours, and 86400000 /
     * 120 = 720000 ms, which is twelve minutes.
     */
    public static final long THREE_HOURS_MS = ONE_DAY_MS / 8;
    public static final long TWELVE_MINUTES_MS = ONE_DAY_MS / 120;
    /**
     * Equal to ONE_DAY_MS but written out separately, so changing one does not change the other.
     */
    public static final long ONE_DAY_MS_ALT = 86400000L;
    public static final int MAX_NAME_LENGTH = 256;

    /**
     * NO_VALUE_ID and NO_ROOM_ID share the string -999, so a comparison cannot tell which one a
     * value came from. INVALID_ID is a different sentinel, -1.
     */
    public static final String NO_VALUE_ID = "-999";
    public static final String NO_ROOM_ID = "-999";
    public static final String ACTION_DELETE = "DELETE";
    public static final String THUMBNAIL_TYPE = "THUMBNAIL";
    public static final String INVALID_ID = "-1";

    public static final String XMPP_DOMAIN = "im.messenger.example";
    public static final String USER_JID_SUFFIX = "@" + XMPP_DOMAIN;
    public static final String CONFERENCE_JID_SUFFIX = "@conference.messenger.example";

    public static final String CHAT_TYPE = "chat";
    public static final String GROUP_CHAT_TYPE = "groupchat";

    public static final String CHAT_FLAG_OFF = "0";
    public static final String CHAT_FLAG_ON = "1";
    public static final String CHAT_FLAG_PENDING = "2";

    public static final String TYPE_CODE_00 = "00";
    public static final String TYPE_CODE_01 = "01";
    public static final String TYPE_CODE_02 = "02";
    public static final String TYPE_CODE_03 = "03";
    public static final String TYPE_CODE_04 = "04";
    public static final String TYPE_CODE_05 = "05";

    public static final String VALUE_ONE = "1";
    public static final String VALUE_ZERO = "0";

    public static final String STATUS_SUCCESS_CODE = "1000";
    public static final String STATUS_PENDING_CODE = "9100";
    public static final String STATUS_201 = "201";

    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_15 = 15;
    public static final int CODE_20 = 20;
    public static final int CODE_29 = 29;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    /**
     * The _ALT codes repeat the values of CODE_31, CODE_32 and CODE_41. As equal int constants,
     * they cannot sit beside those as separate case labels in one switch.
     */
    public static final int CODE_31_ALT = 31;
    public static final int CODE_32 = 32;
    public static final int CODE_32_ALT = 32;
    public static final int CODE_33 = 33;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_41_ALT = 41;
    public static final int CODE_42 = 42;

    public static final String FLAG_OFF = "0";
    public static final String FLAG_ON = "1";

    public static final String MSG_TYPE_01 = "01";
    public static final String MSG_TYPE_02 = "02";
    public static final String MSG_TYPE_03 = "03";
    public static final int MSG_TYPE_11 = 11;
    public static final int MSG_TYPE_15 = 15;
    public static final int MSG_TYPE_19 = 19;

    public static final String TYPE_ZERO = "0";
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TWO = "2";
    public static final String TYPE_THREE = "3";
    public static final String TYPE_30 = "30";

    public static final String KEY_DISPLAY_NAME = "DISPLAY_NAME";

    public static final String KEY_REAL_JID = "REAL_JID";
    public static final String KEY_REAL_DISPLAYNAME = "REAL_DISPLAYNAME";

    //OTHER TOKENS
    public static final String PLACEHOLDER = "XXX";
    public static final String DATE_KEY = "date";
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;

    /**
     * Not a compile-time constant. It is read from resources when the class initializes, so
     * KryptoApplication must already exist, and the text stays fixed in the language active at
     * that moment.
     */
    public static final String OK_AVAILABLE_MESSAGE = KryptoApplication.getInstance().getResources().getString(R.string.ok_available);

    public static final String KEY_DOWNLOAD_URL = "DOWNLOAD_URL";
    public static final String KEY_FILENAME = "FILENAME";
    public static final String KEY_FILESIZE = "FILESIZE";
    public static final String KEY_MIME_TYPE = "MIME_TYPE";
    public static final String KEY_STATUS_CODE = "STATUS_CODE";
    public static final String KEY_STATUS_MSG = "STATUS_MSG";

    public static final String KEY_MEDIA = "MEDIA";
    public static final String KEY_ID = "ID";
    public static final String KEY_SENDER_ID = "SENDER_ID";
    public static final String KEY_MSG_ID = "MSG_ID";
    public static final String KEY_FROM_ME = "FROM_ME";
    public static final String KEY_STATUS = "STATUS";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_TIMESTAMP = "TIMESTAMP";
    public static final String KEY_MSG_TYPE = "MSG_TYPE";
    public static final String KEY_FORMATTED_NUMBER = "FORMATTED_NUMBER";
    public static final String KEY_CONTACT_ID = "CONTACT_ID";
    /**
     * Same text as KEY_STATUS_MSG, so both keys address one entry in any map or JSON object.
     */
    public static final String KEY_STATUS_MESSAGE = "STATUS_MSG";

    public static final String KEY_UNSEEN_MSG_COUNT = "UNSEEN_MSG_COUNT";
    public static final String KEY_PHOTO_TS = "PHOTO_TS";
    public static final String KEY_CNT = "CNT";
    public static final String KEY_PRIORITY = "PRIORITY";

    //DB
    public static final String CONTACTS_TABLE = "jz_contacts";
    public static final String MESSAGES_TABLE = "jz_messages";
    public static final String FILES_TABLE = "jz_files";
    public static final String BLOCKED_TABLE = "jz_blocked";
    public static final String UNKNOWN_CONTACTS_TABLE = "jz_contacts_unknown";
    public static final String CONFERENCE_ACCOUNT_TABLE = "jz_conference_account";
    public static final String CONFERENCE_TABLE = "jz_conference";
    public static final String DYNAMIC_HDR_TABLE = "jz_dynamic_hdr";
    public static final String DYNAMIC_DTL_TABLE = "jz_dynamic_dtl";

    /**
     * A shared empty array; with zero length it has no elements to change.
     */
    public static final String[] EMPTY_STRING_ARRAY = {};

    //MEDIA CODES
    public static final String MP3_EXTENSION = ".mp3";
    public static final String IMAGE_FILE_PATTERN = "IMG_[SYSTEMTIME].JPG";
    /**
     * Yields AUD_[SYSTEMTIME].mp3. The [SYSTEMTIME] token in all three patterns is left as literal
     * text to be filled in.
     */
    public static final String AUDIO_FILE_PATTERN = "AUD_[SYSTEMTIME]" + MP3_EXTENSION;
    public static final String VIDEO_FILE_PATTERN = "VID_[SYSTEMTIME].mp4";

    public static final String WALLPAPER_DIR = "wallpaper";

    /**
     * Mutable process-wide state: a plain HashMap shared by every user of this class, with no
     * synchronization in this file.
     */
    public static Map<String, Integer> blockedCounts = new HashMap<String, Integer>();

    public static boolean syncInProgress = false;

    /**
     * Starts null, and nothing in this class creates the cache, so readers must handle null until
     * it is assigned.
     */
    public static LruCache<String, Bitmap> thumbnailCache;

}
