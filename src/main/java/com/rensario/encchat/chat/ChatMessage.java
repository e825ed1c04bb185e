/*
 * Holds one chat payload as public fields tagged with an int type code, and converts it to and
 * from a JSON string whose "mt" key carries the type's string name. The building side runs from a
 * constructor or static factory that sets type and fields, through buildJson, which calls toJson
 * and caches the text in jsonString for getJson. The reading side runs from parseJson into
 * parseJsonFields, which maps "mt" to a code with typeFromName and fills only the fields that type
 * uses. Because jsonString is a cache, a field change made after construction, such as setType,
 * needs another buildJson call before getJson reflects it. A failed parse is recorded in parsed,
 * with the raw text kept in plainText.
 */
package com.rensario.encchat.chat;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.FeatureFlags;

public class ChatMessage {

    /**
     * Set only by createAudio; neither toJson nor parseJsonFields reads or writes it, so it does
     * not survive a round trip through JSON.
     */
    public boolean isEncrypted;
    /**
     * For image, video and audio messages this is the part of the file URL after the last '/', set
     * by the factories or by loadImageFields and loadAudioFields; only the list types write it to
     * JSON, under "refId".
     */
    public String refId;
    public long messageTime;
    /**
     * Array taken from the KEY_DP key of a DIRECT_DOWNLOAD_CODE message and written back as the
     * same JSONArray by toJson; it stays null for every other type.
     */
    public JSONArray ddlParts = null;
    /**
     * Filled only by the DIRECT_DOWNLOAD_CODE and DDL_BG_CODE branches of parseJsonFields; the
     * empty defaults are what toJson writes for those types when nothing was parsed.
     */
    public String countryCode = "";
    public String redirectUrl = "";
    public String appName = "";
    public String backgroundUrl = "";
    /**
     * Holds one of the SIP status strings set by the createSip factories and is written under
     * KEY_SIP_STS for SIP_LOCAL_CODE.
     */
    public String sipStatus = "";
    /**
     * Filled only when a SECURITY_CODE message is parsed, from its KEY_JID value; the building
     * side of that type writes the jid field instead.
     */
    public String codeJid = "";
    /**
     * Carry a SECURITY_CODE payload: createSipRequestLogin sets them, toJson writes them under
     * "code" and KEY_MSG_BODY, and parsing reads both back with optString.
     */
    public String code = "";
    public String message = "";
    /**
     * Read from "occupants" for group events with every occurrence of AppConfig.HOLDER_VALUE_E
     * removed; toJson does not write it.
     */
    public String occupants = "";
    /**
     * Starts true, so a message that was built rather than parsed reports isParsed true; parseJson
     * sets it false when the text or a required key is rejected.
     */
    public boolean parsed = true;
    /**
     * Each message kind pairs an int code with the string written under "mt"; typeToName and
     * typeFromName hold the two directions of that mapping, so a new kind needs an entry in both,
     * plus branches in toJson and parseJsonFields for its fields. The broadcast variants use the
     * base code times ten plus one, for example IMG_CODE 4 and BROADCAST_IMG_CODE 41,
     * LOCATION_CODE 5 and BROADCAST_LOCATION_CODE 51.
     */
    public static final String IMG_LIST = "img_l";
    public static final int IMG_LIST_FILE_CODE = 402;
    public static final String IMG_LIST_FILE = "img_l_f";
    public static final int LOCATION_CODE = 5;
    public static final String LOCATION = "loc";
    public static final int BROADCAST_LOCATION_CODE = 51;
    public static final String BROADCAST_LOCATION = "bro_loc";
    public static final int VCARD_CODE = 6;
    public static final String VCARD = "vcf";
    public static final int BROADCAST_VCARD_CODE = 61;
    public static final String BROADCAST_VCARD = "bro_vcf";
    public static final int AUDIO_CODE = 7;
    public static final String AUDIO = "aud";
    public static final int BROADCAST_AUDIO_CODE = 71;
    public static final String BROADCAST_AUDIO = "bro_aud";
    public static final int AUDIO_LIST_CODE = 701;
    public static final String AUDIO_LIST = "aud_l";
    public static final int AUDIO_LIST_FILE_CODE = 702;
    public static final String AUDIO_LIST_FILE = "aud_l_f";
    public static final int VIDEO_CODE = 8;
    public static final String VIDEO = "vid";
    public static final int BROADCAST_VIDEO_CODE = 81;
    public static final String BROADCAST_VIDEO = "bro_vid";
    public static final int SKETCH_CODE = 9;
    public static final String SKETCH = "sk";
    public static final int VIDEO_C_CODE = 801;

    public static final String IMAGE_LABEL = "Image";
    public static final String VIDEO_C = "vid_C";
    public static final int VIDEO_C_FILE_CODE = 802;
    public static final String VIDEO_C_FILE = "vid_C_f";
    public static final int VIDEO_LIST_CODE = 803;
    public static final String VIDEO_LIST = "vid_l";
    public static final int VIDEO_LIST_FILE_CODE = 804;
    public static final String VIDEO_LIST_FILE = "vid_l_f";
    public static final int API_CODE = 99;
    public static final String API = "api";
    public static final int AVATAR_CODE = 201;
    public static final String AVATAR = "not_avt";
    public static final int IDEN_XCHANGE_ERROR_CODE = 301;
    public static final int MUC_NEW_CHAT_CODE = 950;
    public static final String MUC_NEW_CHAT = "muc_n_c";
    public static final int MUC_NEW_JOIN_CODE = 951;
    public static final String MUC_NEW_JOIN = "muc_n_j";
    public static final int GROUP_ADD_CODE = 952;
    public static final String GROUP_ADD = "not_grp_add";
    public static final int GROUP_LEFT_CODE = 953;
    public static final String GROUP_LEFT = "not_grp_left";
    public static final int GROUP_KICK_CODE = 954;
    public static final String GROUP_KICK = "not_grp_kick";
    public static final int GROUP_CREATE_CODE = 955;
    public static final String GROUP_CREATE = "not_grp_create";
    public static final String GROUP_JOIN = "not_grp_join";
    public static final int GIFT_RECEIPT_CODE = 958;
    public static final String NOT_GIFT_RECEIPT = "not_gift_rec";
    public static final int RECEIPT_CODE = 959;
    public static final String RECEIPT = "rc";
    public static final int OFFICIAL_ACCOUNT_RCM_CODE = 961;
    public static final String OFFICIAL_ACCOUNT_RCM = "oa_rcm";
    public static final int TL_LIKE_CODE = 962;
    public static final String TL_LIKE = "not_tl_lk";
    public static final int TL_UNLIKE_CODE = 963;
    public static final String TL_UNLIKE = "not_tl_ulk";
    public static final int TL_COMMENT_CODE = 964;
    public static final String TL_COMMENT = "not_tl_cm";
    public static final String TRUE_VALUE = "1";
    public static final String FALSE_VALUE = "0";
    public static final int GROUP_NAME_CHANGED_CODE = 956;
    public static final String GROUP_NAME_CHANGED = "not_grp_chg_name";

    public static final int GROUP_LOGO_CHANGED_CODE = 957;
    public static final String GROUP_LOGO_CHANGED = "not_grp_chg_logo";

    public static final int SIP_LOCAL_CODE = 960;
    public static final String SIP_LOCAL = "sip_local";

    public static final int SECURITY_CODE = 972;
    public static final String SECURITY = "sc";
    public static final int ENCRYPTED_CODE = 991;
    public static final String ENCRYPTED = "enc";

    public static final int DIRECT_DOWNLOAD_CODE = 250;
    public static final String DIRECT_DOWNLOAD = "ddl";

    public static final int DDL_BG_CODE = 251;
    public static final String DDL_BG = "ddl_bg";

    public static final int DDL_HS_CODE = 252;
    public static final String DDL_HS = "ddl_hs";

    public static final int DDL_IMG_CODE = 253;
    public static final String DDL_IMG = "ddl_img";
    public static final int DEFAULT_HASH = -748935734;
    public static final int IDEN_XCHANGE_ADD_CODE = 300;
    public static final String IDEN_XCHANGE_ADD = "iden_xchange_add";

    public static final int IDEN_XCHANGE_ERROR_CODE_2 = 301;
    public static final String IDEN_XCHANGE_ERROR = "iden_xchange_error";

    public static final int IDEN_XCHANGE_APPROVE_CODE = 302;
    public static final String IDEN_XCHANGE_APPROVE = "iden_xchange_approve";

    public static final int KEY_ERR_CODE = 303;
    public static final String KEY_ERR = "key_err";

    public static final int DLC_CODE = 304;
    public static final String DLC = "not_dlc";

    public static final int DPN_CODE = 305;
    public static final String DPN = "not_dpn";

    public static final int EAC_CHANGED_CODE = 306;
    public static final String EAC_CHANGED = "not_eac_changed";

    public static final int EAC_RESET_CODE = 307;
    public static final String EAC_RESET = "not_eac_reset";
    public static final int INV_MSISDN_CODE = 511;
    public static final String INV_MSISDN = "not_inv_msisdn";

    public static final int INV_EMAIL_ACCOUNT_CODE = 308;
    public static final String INV_EMAIL_ACCOUNT = "not_inv_email_account";

    public static final String ACC_STATUS_INACTIVE = "not_acc_inactive";
    public static final int ACC_STATUS_INACTIVE_CODE = 1001;
    public static final String ACC_STATUS_REGISTER = "not_acc_register";
    public static final int ACC_STATUS_REGISTER_CODE = 1002;
    public static final int MUC_CHANGE_ADMINS_CODE = 966;
    public static final String MUC_CHANGE_ADMINS = "muc_ad_changed";
    public static final String ACC_STATUS_TERMINATED = "not_acc_terminated";
    public static final int ACC_STATUS_TERMINATED_CODE = 1005;
    public static final String ACC_STATUS_UNBLOCKED = "not_acc_unblocked";
    public static final int ACC_STATUS_UNBLOCKED_CODE = 1003;

    /**
     * These public keys and SIP status strings hold the same values as literals used inside
     * toJson, parseJsonFields and the createSip factories, such as "mt", "ct", "sd" and "sip_s",
     * so changing a value here alone does not change what that code writes or reads.
     */
    public static final String KEY_MT = "mt";
    public static final String KEY_CT = "ct";
    public static final String KEY_JID = "jid";
    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_MASKING_ID = "masking_id";
    public static final String KEY_TN = "tn";
    public static final String SIP_STATUS_MS = "sip_ms";
    public static final String SIP_STATUS_S = "sip_s";
    public static final String SIP_STATUS_F = "sip_f";
    public static final String SIP_STATUS_C = "sip_c";
    public static final String SIP_STATUS_REJ = "sip_rej";
    public static final String KEY_SIP_STS = "sip_sts";
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";

    /**
     * Written as an octal literal, 000 is plain 0; it is the initial value of type, typeFromName
     * returns it for any unrecognised name, and toJson writes an empty object for it.
     */
    public static final int NONE_CODE = 000;
    public static final int UNKNOWN_CODE = -213;

    public static final int TEXT_CODE = 1;
    public static final String TXT = "txt";
    public static final int PI_CODE = 10;
    public static final int PO_CODE = 11;
    public static final String PI = "pi";
    public static final String PO = "po";
    public static final String IT = "it";
    public static final String PONG = "pong";
    public static final String PING = "ping";
    public static final int NB_NEW_CODE = 21;
    public static final String NOT_NB_NEW = "not_nb_new";
    public static final int NB_DELETE_CODE = 22;
    public static final String NOT_NB_DELETE = "not_nb_delete";
    public static final int NDG_CODE = 2;
    public static final String NDG = "ndg";
    public static final int BRO_CODE = 3;
    public static final String BRO = "bro";
    public static final int IMG_CODE = 4;
    public static final int BROADCAST_IMG_CODE = 41;
    public static final String IMG = "img";
    public static final String BROADCAST_IMG = "bro_img";
    public static final int IMG_LIST_CODE = 401;

    public static final String STATUS_100 = "100";
    public static final String STATUS_200 = "200";
    public static final String STATUS_400 = "400";
    public static final String STATUS_300 = "300";
    public static final String SD = "sd";
    public static final String DL = "dl";
    /**
     * These private keys name the JSON fields that parseJsonFields reads and toJson writes; each
     * value is part of the payload format on both sides, so changing one on only one side breaks
     * the round trip.
     */
    private static final String KEY_MSI = "msi";
    private static final String KEY_DT = "dt";
    private static final String KEY_REF_ID = "refId";
    private static final String KEY_ROOM_JID = "room_jid";
    private static final String KEY_ROOM_NAME = "room_name";
    private static final String KEY_JNAME = "jname";
    private static final String KEY_ID = "id";
    private static final String KEY_SGI = "sgi";
    private static final String KEY_SI = "si";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_GT = "gt";
    private static final String KEY_GID = "gid";
    private static final String KEY_MSG_BODY = "msg";
    private static final String KEY_TS = "ts";
    private static final String KEY_RT = "rt";
    private static final String KEY_RDF = "rdf";
    private static final String KEY_DP = "dp";
    private static final String KEY_CC = "cc";
    private static final String KEY_RD = "rd";
    private static final String KEY_AP = "ap";
    private static final String KEY_BG = "bg";
    private static final String KEY_NS = "ns";
    /**
     * Receipts whose type equals this value carry the room JID and read date in their JSON; any
     * other receipt type, such as the "SR" set by the receipt constructor, carries only mt, id,
     * jid and rt.
     */
    private static final String GROUP_RECEIPT_TYPE = "GR";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BT = "bt";
    private static final String KEY_CM = "cm";
    private static final String KEY_TK = "tk";
    private static final String KEY_DU = "du";
    private static final String KEY_FN = "fn";
    private static final String KEY_FS = "fs";
    private static final String KEY_MIME = "mime";
    private static final String KEY_KEY = "key";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LONG = "long";
    private static final String KEY_NM = "nm";

    /**
     * Selects the toJson and parseJsonFields branch; setType changes it without rebuilding
     * jsonString.
     */
    public int type = NONE_CODE;
    /**
     * Cached JSON text: buildJson overwrites it with the current fields, and parseJson stores the
     * incoming string here before parsing. It stays "" if neither has run or if the first build
     * threw.
     */
    public String jsonString = "";
    /**
     * Text body for TEXT, BRO, PI, PO and NB types and the token for API_CODE; when parseJson
     * fails it receives the unparsed input, and getContent and getDisplayText return it.
     */
    public String plainText = "";
    /**
     * Base64 text that UnifiedMessageReceiver decodes before acting on a message. parseJson never
     * fills it, so it stays null unless a caller sets it.
     */
    public String bodyText;
    /**
     * Attachment fields shared by image, video and DDL_HS messages, written under "tn", KEY_DU,
     * KEY_FN, KEY_FS and KEY_MIME; audio also uses fileName, fileSize and mimeType. Parsing fills
     * them with "" for absent keys.
     */
    public String thumbnailName;
    public String fileUrl;
    public String fileName;
    public String fileSize;
    public String mimeType;
    /**
     * Written under KEY_KEY. Audio writes it only when non-empty, while image, video and list
     * types write it as is, and org.json leaves out any key whose value is null.
     */
    public String encryptionKey;
    /**
     * Read timestamp kept under KEY_RDF. Most types add it only when
     * FeatureFlags.isReadReceiptEnabled() is true and the value is non-null; image, video and NB
     * types need only non-null, and group receipts write it without either check.
     */
    public String readDate;
    public String contactName;
    public String msisdn;
    /**
     * Used only by OFFICIAL_ACCOUNT_RCM_CODE, written under KEY_JID, KEY_JNAME and KEY_DU; parsing
     * also copies the name into displayText.
     */
    public String officialAccountJid = "";
    public String officialAccountName = "";
    public String officialAccountUrl;
    /**
     * Sketch identity and size; toJson appends ".00" to a width or height without a dot, so both
     * must be non-null for SKETCH_CODE.
     */
    public String sketchGroupId;
    public String sketchId;
    public String width;
    public String height;
    /**
     * Gift receipt fields. The gift constructor stores its senderJid, senderName and message
     * arguments here, not in the senderJid, senderName and message fields used by group and
     * security messages.
     */
    public String giftType;
    public String giftId;
    public String giftSenderJid;
    public String giftSenderName;
    public String giftMessage;
    public String giftTimestamp;
    /**
     * Kept as strings exactly as given or parsed and written under KEY_LAT and KEY_LONG; the
     * location constructor takes them from a two-element array.
     */
    public String latitude;
    public String longitude;
    /**
     * Written under SD by text, image, video, audio and list types; createSelfDestruct and
     * createAudioRef put their time argument here.
     */
    public String sendDate = "";
    /**
     * Written under DL only by PI_CODE and PO_CODE messages, as set by createSelfDestructHint; no
     * parse branch reads it back.
     */
    public String selfDestructTime = "";
    /**
     * Preferred by getDisplayText over plainText when non-empty; the identity and encrypted types
     * also write it under "ct" and parse it back from there.
     */
    public String displayText = "";
    public String roomJid = "";

    /**
     * For group events toJson writes senderJid under KEY_JID and senderName under KEY_JNAME, and
     * parsing reads them back from the same keys, while the jid field is filled from "sender_jid".
     */
    public String senderJid = "";
    public String senderName = "";
    public String messageId = "";
    public String roomName = "";
    /**
     * Receipt fields: receiptId goes under "id", jid under KEY_JID and receiptType under KEY_RT.
     * The jid field is also the peer for SIP, security, identity, avatar and several notice types.
     */
    public String receiptId = "";
    public String jid = "";
    public String receiptType = "";
    /**
     * Filled only by the three TL parse branches, each of which requires KEY_ID, KEY_JID,
     * KEY_JNAME, KEY_MSG_BODY, KEY_TS and KEY_NS.
     */
    public String tlId = "";
    public String tlJid = "";
    public String tlName = "";
    public String tlMessage = "";
    public String tlTimestamp = "";
    public String tlNamespace;
    /**
     * Filled by NB_NEW_CODE parsing from KEY_ID, KEY_TS and KEY_TITLE, and by NB_DELETE_CODE
     * parsing from KEY_ID and KEY_TS.
     */
    public String notificationId = "";
    public String notificationTimestamp = "";
    public String notificationTitle = "";
    /**
     * Written under KEY_DU for SIP_LOCAL_CODE; createSipLocal stores its second argument here, and
     * parsing keeps null when the key is absent, so the key stays out of rebuilt JSON.
     */
    public String sipUrl;


    /**
     * Audio-only fields written under KEY_DT and KEY_DU; the other media types keep their URL in
     * fileUrl instead.
     */
    public String mediaType;
    public String downloadUrl;

    /**
     * Leaves type at NONE_CODE and jsonString at ""; the static factories start from here, set
     * fields and then call buildJson themselves.
     */
    public ChatMessage() {

    }

    /**
     * Builds a file message for any type that toJson serializes from the attachment fields, as
     * createImage and createVideo do. A JSONException from building is only logged, leaving
     * jsonString at "" while the fields stay set.
     */
    public ChatMessage(int type, String thumbnailName, String fileUrl, String fileName,
                       String fileSize, String mimeType, String readDate, String encryptionKey) {
        this.type = type;
        this.thumbnailName = thumbnailName;
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.encryptionKey = encryptionKey;
        this.readDate = readDate;

        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:" + e);
        }
    }

    /**
     * Makes a SKETCH_CODE message. width and height must be non-null: toJson calls contains on
     * them, and the resulting NullPointerException would not be caught by the JSONException
     * handler here.
     */
    public ChatMessage(String sketchGroupId, String sketchId,
                       String width, String height, String readDate) {
        this.type = SKETCH_CODE;
        this.sketchGroupId = sketchGroupId;
        this.sketchId = sketchId;
        this.width = width;
        this.height = height;
        this.readDate = readDate;

        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:" + e);
        }
    }

    /**
     * Makes a GIFT_RECEIPT_CODE message; every argument lands in a gift field or readDate, so the
     * general senderJid, senderName and message fields keep their "" defaults.
     */
    public ChatMessage(String giftId, String senderJid, String senderName,
                       String message, String timestamp, String giftType, String readDate) {
        this.type = GIFT_RECEIPT_CODE;
        this.giftType = giftType;
        this.giftId = giftId;
        this.giftSenderJid = senderJid;
        this.giftSenderName = senderName;
        this.giftMessage = message;
        this.giftTimestamp = timestamp;
        this.readDate = readDate;

        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:" + e);
        }
    }

    /**
     * Makes a VCARD_CODE message from a name and number. The int parameter's type is what
     * separates this overload from the four-String official-account constructor.
     */
    public ChatMessage(String contactName, String msisdn, int flag, String readDate) {
        this.type = VCARD_CODE;
        this.contactName = contactName;
        this.msisdn = msisdn;
        this.readDate = readDate;

        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "const:format:mode_loc:" + e);
        }
    }

    /**
     * Makes an OFFICIAL_ACCOUNT_RCM_CODE message whose JSON carries the account jid, name and URL.
     */
    public ChatMessage(String officialAccountJid, String officialAccountName,
                       String officialAccountUrl, String readDate) {
        this.type = OFFICIAL_ACCOUNT_RCM_CODE;
        this.officialAccountJid = officialAccountJid;
        this.officialAccountName = officialAccountName;
        this.officialAccountUrl = officialAccountUrl;
        this.readDate = readDate;

        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "const:format:mode_official_account:" + e);
        }
    }

    /**
     * Makes a read receipt; isGroup picks "GR" or "SR" for receiptType. For a group receipt
     * roomJid stays "" and readDate null, so the JSON gets an empty room_jid and no KEY_RDF key;
     * createMucReceipt fills both.
     */
    public ChatMessage(String jid, String receiptId, boolean isGroup) {
        this.type = RECEIPT_CODE;
        this.jid = jid;
        if (isGroup) {
            receiptType = GROUP_RECEIPT_TYPE;
        } else {
            receiptType = "SR";
        }
        this.receiptId = receiptId;

        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "const:format:mode_message_read:" + e);
        }
    }

    /**
     * Turns received text into a message. With formatted true it parses content as JSON; parseJson
     * handles JSONException itself, so the catch here only sees other exceptions and then treats
     * content as plain text. With formatted false, or after such an exception, readDate is stored
     * and setPlainText makes a trimmed TEXT_CODE message. Example: (true, {"mt":"txt","ct":"hi"},
     * null) gives TEXT_CODE with plainText "hi".
     */
    public ChatMessage(boolean formatted, String content, String readDate) {
        if (formatted) {
            try {
                parseJson(content);
            } catch (Exception e) {
                this.readDate = readDate;
                setPlainText(content);
            }
        } else {
            this.readDate = readDate;
            setPlainText(content);
        }
    }

    /**
     * Makes a LOCATION_CODE message from coordinates[0] as latitude and coordinates[1] as
     * longitude, so the array needs at least two elements.
     */
    public ChatMessage(String[] coordinates, String readDate) {
        this.type = LOCATION_CODE;
        this.latitude = coordinates[0];
        this.longitude = coordinates[1];
        this.readDate = readDate;

        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "const:format:mode_loc:" + e);
        }
    }

    /**
     * Builds a message for PI_CODE or PO_CODE: content goes to plainText and time to
     * selfDestructTime, which toJson writes under DL only for those two codes.
     */
    public static ChatMessage createSelfDestructHint(int code, String content, String time) {
        ChatMessage message = new ChatMessage();
        message.type = code;
        message.plainText = content;
        message.selfDestructTime = time;
        try {
            message.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "initMsgSelfDestruct" + e);
        }
        return message;
    }

    /**
     * Like createSelfDestructHint but stores time in sendDate, which toJson writes under SD for
     * text, media and list types; the PI_CODE and PO_CODE branches do not write SD.
     */
    public static ChatMessage createSelfDestruct(int code, String content, String time) {
        ChatMessage message = new ChatMessage();
        message.type = code;
        message.plainText = content;
        message.sendDate = time;
        try {
            message.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "initMsgSelfDestruct" + e);
        }
        return message;
    }

    /**
     * Makes a SECURITY_CODE message whose JSON carries jid, code and msg; the message argument is
     * kept in the message field.
     */
    public static ChatMessage createSipRequestLogin(String jid, String code, String message) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.type = SECURITY_CODE;
        chatMessage.code = code;
        chatMessage.jid = jid;
        chatMessage.message = message;
        try {
            chatMessage.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "mode_sip_request_login:" + e);
        }
        return chatMessage;
    }

    /**
     * Only the seven listed group codes produce a message; any other code, GROUP_ADD_CODE and
     * GROUP_CREATE_CODE included, returns null, so callers must check. A null or empty roomName
     * leaves the "" default in place.
     */
    public static ChatMessage createMucMessage(int code, String roomJid,
                                               String jid, String messageId, String sender, String roomName) {
        AppLogger.logInfo("Jc_msg", "initJcmsgMUC mode: " + code + " muc_room_jid: " + roomJid);

        ChatMessage mucMessage = null;
        switch (code) {
            case GROUP_KICK_CODE:
            case GROUP_LEFT_CODE:
            case MUC_CHANGE_ADMINS_CODE:
            case MUC_NEW_JOIN_CODE:
            case GROUP_NAME_CHANGED_CODE:
            case GROUP_LOGO_CHANGED_CODE:
            case MUC_NEW_CHAT_CODE:
                ChatMessage message = new ChatMessage();
                message.type = code;
                message.roomJid = roomJid;
                message.senderJid = jid;
                message.messageId = messageId;
                message.senderName = sender;
                if (roomName != null && !roomName.equals("")) {
                    message.roomName = roomName;
                }
                // Assigned before buildJson so that a build failure still returns the message,
                // with jsonString left at "".
                mucMessage = message;
                try {
                    message.buildJson();
                } catch (JSONException e) {
                    AppLogger.logError("Jc_msg", "initJcmsgMUC:e: " + e.toString());
                    e.printStackTrace();
                }
                break;
        }
        return mucMessage;
    }

    /**
     * Turns a type name and content into a message: xt goes through typeFromName, so it must be
     * non-null and matches case-insensitively, and ct becomes displayText. toJson writes
     * displayText under "ct" for the three IDEN_XCHANGE codes and ENCRYPTED_CODE; names whose code
     * has no toJson branch, such as unknown ones that map to NONE_CODE, give "{}".
     */
    public static ChatMessage createIdentity(String ct, String xt) {
        ChatMessage message = new ChatMessage();
        message.type = typeFromName(xt);
        message.displayText = ct;
        try {
            message.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:initIdentity:" + xt + ":" + e);
        }
        return message;
    }

    /**
     * Makes a group receipt; readDate "0" gives the KEY_RDF key a value, since a group receipt
     * writes room_jid and rdf and a null value would be dropped.
     */
    public static ChatMessage createMucReceipt(String id, String jid, String roomJid) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.type = RECEIPT_CODE;
        chatMessage.jid = jid;
        chatMessage.receiptType = GROUP_RECEIPT_TYPE;
        chatMessage.receiptId = id;
        chatMessage.roomJid = roomJid;
        chatMessage.readDate = "0";
        try {
            chatMessage.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "const:format:initMucReceipt:" + e);
        }

        return chatMessage;
    }

    /**
     * The second argument is stored in sipUrl and written under KEY_DU, while sipStatus is fixed
     * to "sip_s", the value of SIP_STATUS_S.
     */
    public static ChatMessage createSipLocal(String jid, String sipStatus) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.type = SIP_LOCAL_CODE;
        chatMessage.sipUrl = sipStatus;
        chatMessage.sipStatus = "sip_s";
        chatMessage.jid = jid;
        try {
            chatMessage.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:mode_sip_local:" + e);
        }
        return chatMessage;
    }

    /**
     * Same shape as createSipLocal with status "sip_c", the value of SIP_STATUS_C, and no sipUrl,
     * so the JSON has no KEY_DU key.
     */
    public static ChatMessage createSipC(String jid) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.type = SIP_LOCAL_CODE;
        chatMessage.sipStatus = "sip_c";
        chatMessage.jid = jid;
        try {
            chatMessage.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:mode_sip_local:" + e);
        }
        return chatMessage;
    }

    /**
     * Status "sip_f", the value of SIP_STATUS_F, with sipUrl left null.
     */
    public static ChatMessage createSipFailed(String jid) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.type = SIP_LOCAL_CODE;
        chatMessage.sipStatus = "sip_f";
        chatMessage.jid = jid;
        try {
            chatMessage.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:mode_sip_local:" + e);
        }
        return chatMessage;
    }

    /**
     * Status "sip_ms", the value of SIP_STATUS_MS, with sipUrl left null.
     */
    public static ChatMessage createSipMs(String jid) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.type = SIP_LOCAL_CODE;
        chatMessage.sipStatus = "sip_ms";
        chatMessage.jid = jid;
        try {
            chatMessage.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:mode_sip_local:" + e);
        }
        return chatMessage;
    }

    /**
     * Stores a reference and a time without any key. Only the list codes write refId, under
     * "refId"; for AUDIO_CODE or BROADCAST_AUDIO_CODE the reference does not appear in the JSON.
     */
    public static ChatMessage createAudioRef(int code, String ref, String time) {
        ChatMessage message = new ChatMessage();
        message.type = code;
        message.refId = ref;
        message.sendDate = time;
        try {
            message.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:mode_audio:" + e);
        }
        return message;
    }

    /**
     * Like createAudioRef plus encryptionKey and isEncrypted; list codes write the key under
     * KEY_KEY, and isEncrypted stays outside the JSON.
     */
    public static ChatMessage createAudio(int code, String ref, String keys, String time, boolean isEncrypted) {
        ChatMessage message = new ChatMessage();
        message.type = code;
        message.refId = ref;
        message.encryptionKey = keys;
        message.sendDate = time;
        message.isEncrypted = isEncrypted;
        try {
            message.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:mode_audio:" + e);
        }
        return message;
    }

    /**
     * Builds through the file constructor with IMG_CODE, then sets refId from the URL's last path
     * segment, for example "media/p1.jpg" gives "p1.jpg". refId is set after buildJson, and the
     * image branch of toJson does not write it in either case.
     */
    public static ChatMessage createImage(int code, String thumb, String bitmapUrl,
                                          String fileName, String fileSize, String mimeType
            , String readDate, String encryptionKey) {

        ChatMessage message = new ChatMessage(IMG_CODE, thumb, bitmapUrl,
                fileName, fileSize, mimeType, readDate, encryptionKey);
        String ref = extractFileName(bitmapUrl);
        message.refId = ref;
        return message;
    }

    /**
     * Same as createImage with VIDEO_CODE; refId again comes from the last path segment of
     * bitmapUrl.
     */
    public static ChatMessage createVideo(String thumb, String bitmapUrl, String fileName, String fileSize, String mimeType
            , String readDate, String encryptionKey) {

        ChatMessage message = new ChatMessage(VIDEO_CODE, thumb, bitmapUrl, fileName, fileSize, mimeType, readDate, encryptionKey);
        String ref = extractFileName(bitmapUrl);
        message.refId = ref;
        return message;
    }

    /**
     * encryptionKey must be non-null because its length is read; an empty key leaves the field
     * null, so toJson omits KEY_KEY. refId comes from the last path segment of downloadUrl, and
     * readDate is written only when the read-receipt flag is on.
     */
    public static ChatMessage createAudioFromFile(String mediaType, String downloadUrl, String fileName, String fileSize, String mimeType,
                                                  String readDate, String encryptionKey) {

        ChatMessage audioMessage = new ChatMessage();
        audioMessage.type = AUDIO_CODE;
        audioMessage.mediaType = mediaType;
        audioMessage.downloadUrl = downloadUrl;
        audioMessage.refId = extractFileName(downloadUrl);
        audioMessage.fileName = fileName;
        audioMessage.fileSize = fileSize;
        audioMessage.mimeType = mimeType;
        audioMessage.readDate = readDate;
        if (encryptionKey.length() > 0) {
            audioMessage.encryptionKey = encryptionKey;
        }

        try {
            audioMessage.buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "cont:format:mode_audio:" + e);
        }
        return audioMessage;
    }

    /**
     * False for receipts, NONE_CODE and the DIRECT_DOWNLOAD, DDL_BG and DDL_HS codes, true for
     * every other code including unknown ones; this list is separate from isSupportedType.
     */
    public static boolean isDisplayable(int code) {
        boolean result = true;
        switch (code) {
            case RECEIPT_CODE:
            case NONE_CODE:
            case DIRECT_DOWNLOAD_CODE:
            case DDL_BG_CODE:
            case DDL_HS_CODE:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Maps a code to its "mt" name; a code with no case, such as TL_LIKE_CODE or UNKNOWN_CODE,
     * yields "". IDEN_XCHANGE_ERROR_CODE and IDEN_XCHANGE_ERROR_CODE_2 share the value 301, so
     * either maps to IDEN_XCHANGE_ERROR.
     */
    public static String typeToName(int code) {
        String result = "";
        switch (code) {
            case IDEN_XCHANGE_ADD_CODE:
                result = IDEN_XCHANGE_ADD;
                break;
            case IDEN_XCHANGE_ERROR_CODE:
                result = IDEN_XCHANGE_ERROR;
                break;
            case IDEN_XCHANGE_APPROVE_CODE:
                result = IDEN_XCHANGE_APPROVE;
                break;
            case KEY_ERR_CODE:
                result = KEY_ERR;
                break;
            case DLC_CODE:
                result = DLC;
                break;
            case DPN_CODE:
                result = DPN;
                break;
            case EAC_CHANGED_CODE:
                result = EAC_CHANGED;
                break;
            case EAC_RESET_CODE:
                result = EAC_RESET;
                break;
            case INV_EMAIL_ACCOUNT_CODE:
                result = INV_EMAIL_ACCOUNT;
                break;
            case IMG_LIST_CODE:
                result = IMG_LIST;
                break;
            case IMG_LIST_FILE_CODE:
                result = IMG_LIST_FILE;
                break;
            case INV_MSISDN_CODE:
                result = INV_MSISDN;
                break;
            case AUDIO_LIST_CODE:
                result = AUDIO_LIST;
                break;
            case AUDIO_LIST_FILE_CODE:
                result = AUDIO_LIST_FILE;
                break;
            case VIDEO_C_CODE:
                result = VIDEO_C;
                break;
            case VIDEO_C_FILE_CODE:
                result = VIDEO_C_FILE;
                break;
            case VIDEO_LIST_CODE:
                result = VIDEO_LIST;
                break;
            case VIDEO_LIST_FILE_CODE:
                result = VIDEO_LIST_FILE;
                break;
            case MUC_NEW_CHAT_CODE:
                result = MUC_NEW_CHAT;
                break;
            case MUC_NEW_JOIN_CODE:
                result = MUC_NEW_JOIN;
                break;
            case GROUP_ADD_CODE:
                result = GROUP_ADD;
                break;
            case GROUP_LEFT_CODE:
                result = GROUP_LEFT;
                break;
            case GROUP_KICK_CODE:
                result = GROUP_KICK;
                break;
            case GROUP_CREATE_CODE:
                result = GROUP_CREATE;
                break;
            case GROUP_NAME_CHANGED_CODE:
                result = GROUP_NAME_CHANGED;
                break;
            case GROUP_LOGO_CHANGED_CODE:
                result = GROUP_LOGO_CHANGED;
                break;

            case SIP_LOCAL_CODE:
                result = SIP_LOCAL;
                break;
            case DIRECT_DOWNLOAD_CODE:
                result = DIRECT_DOWNLOAD;
                break;
            case ENCRYPTED_CODE:
                result = ENCRYPTED;
                break;
            case DDL_BG_CODE:
                result = DDL_BG;
                break;
            case DDL_HS_CODE:
                result = DDL_HS;
                break;
            case DDL_IMG_CODE:
                result = DDL_IMG;
                break;
            case TEXT_CODE:
                result = TXT;
                break;
            case PI_CODE:
                result = PI;
                break;
            case PO_CODE:
                result = PO;
                break;
            case NB_NEW_CODE:
                result = NOT_NB_NEW;
                break;
            case NB_DELETE_CODE:
                result = NOT_NB_DELETE;
                break;
            case NDG_CODE:
                result = NDG;
                break;
            case BRO_CODE:
                result = BRO;
                break;
            case IMG_CODE:
                result = IMG;
                break;
            case BROADCAST_IMG_CODE:
                result = BROADCAST_IMG;
                break;
            case API_CODE:
                result = API;
                break;
            case VCARD_CODE:
                result = VCARD;
                break;
            case BROADCAST_VCARD_CODE:
                result = BROADCAST_VCARD;
                break;
            case AVATAR_CODE:
                result = AVATAR;
                break;
            case LOCATION_CODE:
                result = LOCATION;
                break;
            case BROADCAST_LOCATION_CODE:
                result = BROADCAST_LOCATION;
                break;
            case AUDIO_CODE:
                result = AUDIO;
                break;
            case BROADCAST_AUDIO_CODE:
                result = BROADCAST_AUDIO;
                break;
            case VIDEO_CODE:
                result = VIDEO;
                break;
            case BROADCAST_VIDEO_CODE:
                result = BROADCAST_VIDEO;
                break;
            case SKETCH_CODE:
                result = SKETCH;
                break;
            case GIFT_RECEIPT_CODE:
                result = NOT_GIFT_RECEIPT;
                break;
            case RECEIPT_CODE:
                result = RECEIPT;
                break;
            case OFFICIAL_ACCOUNT_RCM_CODE:
                result = OFFICIAL_ACCOUNT_RCM;
                break;
            case MUC_CHANGE_ADMINS_CODE:
                result = MUC_CHANGE_ADMINS;
                break;
            case SECURITY_CODE:
                result = SECURITY;
                break;
            case ACC_STATUS_INACTIVE_CODE:
                result = ACC_STATUS_INACTIVE;
                break;
            case ACC_STATUS_REGISTER_CODE:
                result = ACC_STATUS_REGISTER;
                break;
            case ACC_STATUS_UNBLOCKED_CODE:
                result = ACC_STATUS_UNBLOCKED;
                break;
            case ACC_STATUS_TERMINATED_CODE:
                result = ACC_STATUS_TERMINATED;
                break;

        }
        return result;
    }

    public static int typeFromName(String name) {
        String n = name.toLowerCase(Locale.ENGLISH);
        if (n != null) {
            if (n.equals(TXT))
                return TEXT_CODE;
            if (n.equals(NOT_NB_NEW))
                return NB_NEW_CODE;
            if (n.equals(NOT_NB_DELETE))
                return NB_DELETE_CODE;
            if (n.equals(NDG))
                return NDG_CODE;
            if (n.equals(BRO))
                return BRO_CODE;
            if (n.equals(IMG))
                return IMG_CODE;
            if (n.equals(BROADCAST_IMG))
                return BROADCAST_IMG_CODE;
            if (n.equals(API))
                return API_CODE;
            if (n.equals(VCARD))
                return VCARD_CODE;
            if (n.equals(BROADCAST_VCARD))
                return BROADCAST_VCARD_CODE;
            if (n.equals(AVATAR))
                return AVATAR_CODE;
            if (n.equals(LOCATION))
                return LOCATION_CODE;
            if (n.equals(BROADCAST_LOCATION))
                return BROADCAST_LOCATION_CODE;
            if (n.equals(AUDIO))
                return AUDIO_CODE;
            if (n.equals(BROADCAST_AUDIO))
                return BROADCAST_AUDIO_CODE;
            if (n.equals(AUDIO_LIST))
                return AUDIO_LIST_CODE;

            if (n.equals(AUDIO_LIST_FILE))
                return AUDIO_LIST_FILE_CODE;
            if (n.equals(VIDEO))
                return VIDEO_CODE;
            if (n.equals(BROADCAST_VIDEO))
                return BROADCAST_VIDEO_CODE;


            // the name was lowercased above, so compare against the lowercase form
            if (n.equals(VIDEO_C.toLowerCase(Locale.ENGLISH)))
                return VIDEO_C_CODE;


            if (n.equals(VIDEO_C_FILE.toLowerCase(Locale.ENGLISH)))
                return VIDEO_C_FILE_CODE;
            if (n.equals(VIDEO_LIST))
                return VIDEO_LIST_CODE;
            if (n.equals(VIDEO_LIST_FILE))
                return VIDEO_LIST_FILE_CODE;

            if (n.equals(IMG_LIST))
                return IMG_LIST_CODE;
            if (n.equals(IMG_LIST_FILE))
                return IMG_LIST_FILE_CODE;


            if (n.equals(MUC_NEW_CHAT))
                return MUC_NEW_CHAT_CODE;
            if (n.equals(MUC_NEW_JOIN))
                return MUC_NEW_JOIN_CODE;
            if (n.equals(GROUP_ADD))
                return GROUP_ADD_CODE;
            if (n.equals(MUC_CHANGE_ADMINS))
                return MUC_CHANGE_ADMINS_CODE;
            if (n.equals(GROUP_LEFT))
                return GROUP_LEFT_CODE;
            if (n.equals(GROUP_KICK))
                return GROUP_KICK_CODE;
            if (n.equals(GROUP_CREATE))
                return GROUP_CREATE_CODE;

            if (n.equals(GROUP_NAME_CHANGED))
                return GROUP_NAME_CHANGED_CODE;
            if (n.equals(GROUP_LOGO_CHANGED))
                return GROUP_LOGO_CHANGED_CODE;
            if (n.equals(SKETCH))
                return SKETCH_CODE;
            if (n.equals(NOT_GIFT_RECEIPT))
                return GIFT_RECEIPT_CODE;
            if (n.equals(RECEIPT))
                return RECEIPT_CODE;
            if (n.equals(OFFICIAL_ACCOUNT_RCM))
                return OFFICIAL_ACCOUNT_RCM_CODE;
            if (n.equals(SIP_LOCAL))
                return SIP_LOCAL_CODE;
            if (n.equals(DIRECT_DOWNLOAD))
                return DIRECT_DOWNLOAD_CODE;
            if (n.equals(DDL_BG))
                return DDL_BG_CODE;
            if (n.equals(DDL_HS))
                return DDL_HS_CODE;
            if (n.equals(TL_COMMENT))
                return TL_COMMENT_CODE;
            if (n.equals(TL_LIKE))
                return TL_LIKE_CODE;
            if (n.equals(TL_UNLIKE))
                return TL_UNLIKE_CODE;
            if (n.equals(SECURITY))
                return SECURITY_CODE;
            if (n.equals(DDL_IMG))
                return DDL_IMG_CODE;
            if (n.equals(IDEN_XCHANGE_ERROR))
                return IDEN_XCHANGE_ERROR_CODE;
            if (n.equals(IDEN_XCHANGE_APPROVE))
                return IDEN_XCHANGE_APPROVE_CODE;
            if (n.equals(IDEN_XCHANGE_ADD))
                return IDEN_XCHANGE_ADD_CODE;
            if (n.equals(KEY_ERR))
                return KEY_ERR_CODE;
            if (n.equals(ENCRYPTED))
                return ENCRYPTED_CODE;

            if (n.equals(INV_MSISDN))
                return INV_MSISDN_CODE;

            if (n.equals(DLC))
                return DLC_CODE;

            if (n.equals(DPN))
                return DPN_CODE;

            if (n.equals(EAC_CHANGED))
                return EAC_CHANGED_CODE;

            if (n.equals(EAC_RESET))
                return EAC_RESET_CODE;

            if (n.equals(INV_EMAIL_ACCOUNT))
                return INV_EMAIL_ACCOUNT_CODE;

            if (n.equals(ACC_STATUS_INACTIVE))
                return ACC_STATUS_INACTIVE_CODE;

            if (n.equals(ACC_STATUS_REGISTER))
                return ACC_STATUS_REGISTER_CODE;

            if (n.equals(ACC_STATUS_TERMINATED))
                return ACC_STATUS_TERMINATED_CODE;

            if (n.equals(ACC_STATUS_UNBLOCKED))
                return ACC_STATUS_UNBLOCKED_CODE;

        }
        // Any name with no match, including "", yields NONE_CODE, for which parseJsonFields has no
        // branch.
        return NONE_CODE;
    }

    /**
     * Re-tags a serialized message as its broadcast variant: IMG, LOCATION, VCARD, AUDIO and VIDEO
     * become their BROADCAST codes, and any other type is rebuilt unchanged. For example
     * {"mt":"img",...} comes back with "mt":"bro_img". The output is regenerated by toJson, so
     * only fields that the type's branch writes survive.
     */
    public static String updateToBroadcastType(String originalJson) {
        String result = originalJson;

        try {
            // On the formatted path readDate comes from the JSON, so the null argument is not
            // stored on success. If the text is not valid JSON, parseJson records the failure
            // without throwing, the type stays NONE_CODE and the result is "{}".
            ChatMessage m = new ChatMessage(true, originalJson, null);
            switch (m.getType()) {
                case IMG_CODE:
                    m.setType(BROADCAST_IMG_CODE);
                    break;
                case LOCATION_CODE:
                    m.setType(BROADCAST_LOCATION_CODE);
                    break;
                case VCARD_CODE:
                    m.setType(BROADCAST_VCARD_CODE);
                    break;
                case AUDIO_CODE:
                    m.setType(BROADCAST_AUDIO_CODE);
                    break;
                case VIDEO_CODE:
                    m.setType(BROADCAST_VIDEO_CODE);
                    break;
            }
            // Rebuilding is needed because setType leaves jsonString as the parsed input text.
            m.buildJson();
            result = m.getJson();
        } catch (Exception e) {
            AppLogger.logError("Jc_msg", "updateToBrcType:e:" + e);
        }
        return result;
    }

    /**
     * Returns the text after the last '/', the whole string when there is no '/', "" when it ends
     * with '/', and null for null input. Example: "a/b/c.aac" gives "c.aac".
     */
    private static String extractFileName(String full) {
        try {
            if (full != null) {
                return full.substring(full.lastIndexOf('/') + 1);
            }
        } catch (Exception e) {
            AppLogger.logError("Jc_msg", "audioUnformat:e:" + e);
        }
        return null;
    }

    /**
     * Serializes the current fields through toJson into jsonString; every constructor and factory
     * that sets fields calls it afterwards, and a JSONException thrown here leaves the previous
     * jsonString in place.
     */
    private void buildJson() throws JSONException {
        JSONObject object = toJson();
        if (object != null) {
            jsonString = object.toString();
        }
    }

    /**
     * Reads jsonString, maps its "mt" value with typeFromName and fills only the fields of that
     * type. getString keys are required and throw JSONException when absent, which parseJson turns
     * into parsed false; optString keys fall back to "". Fields assigned before a missing key keep
     * their new values, and a name that maps to NONE_CODE leaves every field and the type as they
     * were.
     */
    private void parseJsonFields() throws JSONException {

        JSONObject object = new JSONObject(jsonString);
        // A missing "mt" key throws here, before any field changes.
        int mode = typeFromName(object.getString("mt"));
        switch (mode) {
            // Example: {"mt":"txt","ct":"hi","sd":"t1"} sets type TEXT_CODE, plainText and
            // displayText "hi", sendDate "t1" and readDate "" since rdf is absent.
            case TEXT_CODE:
                type = TEXT_CODE;
                plainText = object.getString("ct");
                displayText = plainText;
                readDate = object.optString(KEY_RDF);
                sendDate = object.optString(SD);
                break;

            // DDL_IMG_CODE shares the image layout; loadImageFields also derives refId from
            // KEY_DU.
            case IMG_CODE:
            case BROADCAST_IMG_CODE:
            case DDL_IMG_CODE:
                type = mode;
                loadImageFields(object);
                readDate = object.optString("rdf");
                sendDate = object.optString(SD);
                break;
            case VIDEO_CODE:
            case BROADCAST_VIDEO_CODE:
                type = mode;
                loadImageFields(object);
                readDate = object.optString("rdf");
                sendDate = object.optString(SD);
                break;

            // nm and KEY_MSI are required, so a vCard without either ends with parsed false and
            // the raw text in plainText.
            case VCARD_CODE:
            case BROADCAST_VCARD_CODE:
                type = mode;
                contactName = object.getString("nm");
                msisdn = object.getString(KEY_MSI);
                displayText = contactName;
                readDate = object.optString(KEY_RDF);
                break;

            // Audio reads its file fields through loadAudioFields, which derives refId from
            // KEY_DU; rdf and SD are optional.
            case AUDIO_CODE:
            case BROADCAST_AUDIO_CODE:
                type = mode;
                loadAudioFields(object);
                readDate = object.optString(KEY_RDF);
                sendDate = object.optString(SD);

                break;

            // lat and long are required strings; rdf is optional.
            case LOCATION_CODE:
            case BROADCAST_LOCATION_CODE:

                type = mode;
                latitude = object.getString("lat");
                longitude = object.getString("long");
                readDate = object.optString(KEY_RDF);


                break;
            // All four sketch keys are required; width and height come back with any ".00" that
            // toJson added.
            case SKETCH_CODE:
                type = SKETCH_CODE;
                sketchGroupId = object.getString(KEY_SGI);
                sketchId = object.getString(KEY_SI);
                width = object.getString(KEY_WIDTH);
                height = object.getString(KEY_HEIGHT);
                readDate = object.optString(KEY_RDF);

                break;

            // The display text is the fixed word "Nudge"; the "bt" value written by toJson is not
            // read back.
            case NDG_CODE:
                type = NDG_CODE;

                displayText = "Nudge";
                plainText = displayText;
                readDate = object.optString(KEY_RDF);

                break;

            // Broadcast text requires "ct"; rdf is optional.
            case BRO_CODE:
                type = BRO_CODE;
                plainText = object.getString("ct");
                displayText = plainText;
                readDate = object.optString(KEY_RDF);
                break;

            // NB_NEW_CODE requires ct, KEY_TS, KEY_ID and KEY_TITLE; NB_DELETE_CODE requires only
            // KEY_TS and KEY_ID.
            case NB_NEW_CODE:
                type = NB_NEW_CODE;
                plainText = object.getString("ct");
                displayText = plainText;
                notificationTimestamp = object.getString(KEY_TS);
                notificationId = object.getString(KEY_ID);
                notificationTitle = object.getString(KEY_TITLE);
                break;
            case NB_DELETE_CODE:
                type = NB_DELETE_CODE;
                notificationTimestamp = object.getString(KEY_TS);
                notificationId = object.getString(KEY_ID);
                break;

            // The token comes from "tk" into plainText; the "cm" value that toJson writes is not
            // read.
            case API_CODE:
                type = API_CODE;
                plainText = object.getString("tk");
                displayText = plainText;
                break;

            // Only "refId" is read for the list types, and it is required.
            case AUDIO_LIST_CODE:
            case AUDIO_LIST_FILE_CODE:
            case IMG_LIST_FILE_CODE:
            case IMG_LIST_CODE:

            case VIDEO_C_CODE:
            case VIDEO_C_FILE_CODE:
            case VIDEO_LIST_CODE:
            case VIDEO_LIST_FILE_CODE:
                type = mode;
                refId = object.getString("refId");
                break;

            // Avatar notices require jid and reuse it as plainText and displayText.
            case AVATAR_CODE:
                type = AVATAR_CODE;
                plainText = object.getString("jid");
                displayText = plainText;
                jid = object.getString("jid");
                break;

            // Group events read every key with optString, so a missing key yields "" instead of
            // failing; KEY_JID fills senderJid and "sender_jid" fills jid.
            case MUC_NEW_CHAT_CODE:
            case MUC_NEW_JOIN_CODE:
            case GROUP_ADD_CODE:
            case GROUP_LEFT_CODE:
            case GROUP_KICK_CODE:
            case GROUP_CREATE_CODE:
            case GROUP_NAME_CHANGED_CODE:
            case GROUP_LOGO_CHANGED_CODE:
            case MUC_CHANGE_ADMINS_CODE:
                roomName = object.optString(KEY_ROOM_NAME);
                type = mode;
                roomJid = object.optString(KEY_ROOM_JID);
                senderJid = object.optString(KEY_JID);
                senderName = object.optString(KEY_JNAME);
                plainText = object.optString("ct");
                messageId = object.optString(KEY_ID);
                jid = object.optString("sender_jid");
                occupants = object.optString("occupants").replace(AppConfig.HOLDER_VALUE_E, "");
                break;

            // All six gift keys are required; rdf is optional.
            case GIFT_RECEIPT_CODE:
                type = GIFT_RECEIPT_CODE;
                giftId = object.getString(KEY_GID);
                giftSenderJid = object.getString(KEY_JID);
                giftSenderName = object.getString(KEY_JNAME);
                giftType = object.getString(KEY_GT);
                giftMessage = object.getString(KEY_MSG_BODY);
                giftTimestamp = object.getString(KEY_TS);
                readDate = object.optString(KEY_RDF);
                break;

            // KEY_JID, "id" and KEY_RT are required for every receipt; room_jid and rdf are
            // required only when receiptType is "GR".
            case RECEIPT_CODE:
                type = RECEIPT_CODE;
                jid = object.getString(KEY_JID);
                receiptId = object.getString("id");
                receiptType = object.getString(KEY_RT);
                if (receiptType != null && receiptType.equals(GROUP_RECEIPT_TYPE)) {
                    roomJid = object.getString(KEY_ROOM_JID);
                    readDate = object.getString(KEY_RDF);
                }
                break;
            case SIP_LOCAL_CODE:
                type = SIP_LOCAL_CODE;
                jid = object.getString(KEY_JID);
                sipStatus = object.getString(KEY_SIP_STS);
                // optString with a null fallback keeps sipUrl null when KEY_DU is absent, unlike
                // the "" that optString gives elsewhere.
                sipUrl = object.optString(KEY_DU, null);
                break;

            // The account jid, name and "du" are required, and the name doubles as displayText.
            case OFFICIAL_ACCOUNT_RCM_CODE:
                type = OFFICIAL_ACCOUNT_RCM_CODE;
                officialAccountJid = object.getString(KEY_JID);
                officialAccountName = object.getString(KEY_JNAME);
                officialAccountUrl = object.getString("du");
                displayText = officialAccountName;
                readDate = object.optString(KEY_RDF);
                break;
            // All four keys are required, and KEY_DP must hold an array or getJSONArray throws.
            case DIRECT_DOWNLOAD_CODE:
                type = DIRECT_DOWNLOAD_CODE;
                ddlParts = object.getJSONArray(KEY_DP);
                countryCode = object.getString(KEY_CC);
                redirectUrl = object.getString(KEY_RD);
                appName = object.getString(KEY_AP);
                break;
            case DDL_BG_CODE:
                type = DDL_BG_CODE;
                countryCode = object.getString(KEY_CC);
                backgroundUrl = object.getString(KEY_BG);
                break;
            // DDL_HS_CODE reuses the image fields and also requires room_jid.
            case DDL_HS_CODE:
                type = DDL_HS_CODE;
                loadImageFields(object);
                roomJid = object.getString(KEY_ROOM_JID);
                break;
            // The three TL branches read the same six required keys and differ only in the type
            // they set.
            case TL_COMMENT_CODE:
                type = TL_COMMENT_CODE;
                tlId = object.getString(KEY_ID);
                tlJid = object.getString(KEY_JID);
                tlName = object.getString(KEY_JNAME);
                tlMessage = object.getString(KEY_MSG_BODY);
                tlTimestamp = object.getString(KEY_TS);
                tlNamespace = object.getString(KEY_NS);
                break;
            case TL_LIKE_CODE:
                type = TL_LIKE_CODE;
                tlId = object.getString(KEY_ID);
                tlJid = object.getString(KEY_JID);
                tlName = object.getString(KEY_JNAME);
                tlMessage = object.getString(KEY_MSG_BODY);
                tlTimestamp = object.getString(KEY_TS);
                tlNamespace = object.getString(KEY_NS);
                break;
            case TL_UNLIKE_CODE:
                type = TL_UNLIKE_CODE;
                tlId = object.getString(KEY_ID);
                tlJid = object.getString(KEY_JID);
                tlName = object.getString(KEY_JNAME);
                tlMessage = object.getString(KEY_MSG_BODY);
                tlTimestamp = object.getString(KEY_TS);
                tlNamespace = object.getString(KEY_NS);
                break;
            // Security messages read optional keys, and the jid lands in codeJid rather than jid.
            case SECURITY_CODE:
                type = SECURITY_CODE;
                codeJid = object.optString(KEY_JID);
                code = object.optString("code");
                message = object.optString(KEY_MSG_BODY);
                break;
            // No payload beyond the type is read.
            case INV_MSISDN_CODE:
                type = INV_MSISDN_CODE;
                break;
            // APPROVE and ADD need ct and jid; ERROR needs only ct.
            case IDEN_XCHANGE_APPROVE_CODE:
                type = IDEN_XCHANGE_APPROVE_CODE;
                displayText = object.getString("ct");
                jid = object.getString("jid");
                break;
            case IDEN_XCHANGE_ERROR_CODE:
                type = IDEN_XCHANGE_ERROR_CODE;
                displayText = object.getString("ct");
                break;

            case IDEN_XCHANGE_ADD_CODE:
                type = IDEN_XCHANGE_ADD_CODE;
                displayText = object.getString("ct");
                jid = object.getString("jid");
                break;

            // These notice types need only jid.
            case KEY_ERR_CODE:
                type = KEY_ERR_CODE;
                jid = object.getString("jid");
                break;

            case DLC_CODE:
                type = DLC_CODE;
                jid = object.getString("jid");
                break;


            case DPN_CODE:
                type = DPN_CODE;
                jid = object.getString("jid");
                break;

            case EAC_CHANGED_CODE:
                type = EAC_CHANGED_CODE;
                jid = object.getString("jid");
                break;

            case EAC_RESET_CODE:
                type = EAC_RESET_CODE;
                jid = object.getString("jid");
                break;

            case ENCRYPTED_CODE:
                type = ENCRYPTED_CODE;
                displayText = object.getString("ct");
                break;

            case INV_EMAIL_ACCOUNT_CODE:
                type = INV_EMAIL_ACCOUNT_CODE;
                break;

            // The account-status types copy whatever plainText already holds into displayText; on
            // an object fresh from the formatted constructor that is "", since this method does
            // not set plainText for them.
            case ACC_STATUS_INACTIVE_CODE:
                type = ACC_STATUS_INACTIVE_CODE;
                displayText = plainText;
                break;

            case ACC_STATUS_REGISTER_CODE:
                type = ACC_STATUS_REGISTER_CODE;
                displayText = plainText;
                jid = object.getString("jid");
                break;

            case ACC_STATUS_UNBLOCKED_CODE:
                type = ACC_STATUS_UNBLOCKED_CODE;
                displayText = plainText;
                jid = object.getString("jid");

                break;

            case ACC_STATUS_TERMINATED_CODE:
                type = ACC_STATUS_TERMINATED_CODE;
                displayText = plainText;
                break;

        }

    }

    public String getSendDate() {
        return sendDate;
    }

    /**
     * jsonString is not rebuilt, so getJson still returns the old text until buildJson runs, as
     * updateToBroadcastType does right after calling this.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Like setType, this does not rebuild jsonString.
     */
    public void setSendDate(String d) {
        sendDate = d;
    }

    /**
     * Builds a fresh JSONObject from the fields that the current type uses; a type with no case,
     * such as NONE_CODE or the TL codes, yields an empty object. org.json drops a key whose value
     * is null, so unset String fields vanish from the output instead of appearing as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject object;
        object = new JSONObject();

        switch (type) {
            case SKETCH_CODE:

                object.put("mt", typeToName(SKETCH_CODE));
                object.put(KEY_SGI, sketchGroupId);
                object.put(KEY_SI, sketchId);

                // A value without a dot gets ".00" appended, so "120" becomes "120.00" while
                // "120.5" is written as given.
                if (!width.contains(".")) {
                    object.put(KEY_WIDTH, width + ".00");
                } else {
                    object.put(KEY_WIDTH, width);
                }


                if (!height.contains(".")) {
                    object.put(KEY_HEIGHT, height + ".00");
                } else {
                    object.put(KEY_HEIGHT, height);
                }

                // readDate is added only when the feature flag is on and the value is non-null;
                // the same pattern recurs in several branches below.
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            case NDG_CODE:
                object.put("mt", typeToName(NDG_CODE));
                object.put("bt", plainText);
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            case BRO_CODE:
                object.put("mt", typeToName(BRO_CODE));
                object.put("ct", plainText);
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            // Has no break, so after adding room_jid DDL_HS_CODE continues into the image fields,
            // with "mt" taken from typeToName(type) and so reading "ddl_hs".
            case DDL_HS_CODE:
                object.put(KEY_ROOM_JID, roomJid);
            case BROADCAST_IMG_CODE:

            case IMG_CODE:
            case DDL_IMG_CODE:

                object.put("mt", typeToName(type));
                object.put("tn", thumbnailName);
                object.put(KEY_DU, fileUrl);
                object.put(KEY_FN, fileName);
                object.put(KEY_FS, fileSize);
                object.put(KEY_MIME, mimeType);
                object.put(KEY_KEY, encryptionKey);
                object.put(SD, sendDate);
                // Image types add KEY_RDF whenever readDate is non-null, without the read-receipt
                // flag check.
                if (readDate != null)
                    object.put(KEY_RDF, readDate);


                break;
            // The two video branches write the same keys as the image branch, each naming its own
            // type.
            case VIDEO_CODE:
                object.put("mt", typeToName(VIDEO_CODE));
                object.put("tn", thumbnailName);
                object.put(KEY_DU, fileUrl);
                object.put(KEY_FN, fileName);
                object.put(KEY_FS, fileSize);
                object.put(KEY_MIME, mimeType);
                object.put(KEY_KEY, encryptionKey);
                object.put(SD, sendDate);

                if (readDate != null)
                    object.put(KEY_RDF, readDate);
                break;
            case BROADCAST_VIDEO_CODE:
                object.put("mt", typeToName(BROADCAST_VIDEO_CODE));
                object.put("tn", thumbnailName);
                object.put(KEY_DU, fileUrl);
                object.put(KEY_FN, fileName);
                object.put(KEY_FS, fileSize);
                object.put(KEY_MIME, mimeType);
                object.put(KEY_KEY, encryptionKey);
                object.put(SD, sendDate);

                if (readDate != null)
                    object.put(KEY_RDF, readDate);
                break;

            case VCARD_CODE:
            case BROADCAST_VCARD_CODE:
                object.put("mt", typeToName(type));
                object.put("nm", contactName);
                object.put(KEY_MSI, msisdn);
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            case BROADCAST_LOCATION_CODE:
            case LOCATION_CODE:
                object.put("mt", typeToName(type));
                object.put(KEY_LAT, latitude);
                object.put(KEY_LONG, longitude);
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            // Audio uses mediaType and downloadUrl instead of fileUrl and writes the key only when
            // non-empty.
            case AUDIO_CODE:
            case BROADCAST_AUDIO_CODE:
                object.put("mt", typeToName(type));
                object.put(KEY_DT, mediaType);
                object.put(KEY_DU, downloadUrl);
                object.put(KEY_FN, fileName);
                object.put(KEY_FS, fileSize);
                object.put(KEY_MIME, mimeType);
                if (encryptionKey != null && encryptionKey.length() > 0) {
                    object.put(KEY_KEY, encryptionKey);
                }
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                object.put(SD, sendDate);
                break;

            case INV_MSISDN_CODE:
                object.put("mt", typeToName(INV_MSISDN_CODE));
                break;

            // PI and PO write plainText and selfDestructTime and no date keys.
            case PI_CODE:
                object.put("mt", typeToName(PI_CODE));
                object.put("ct", plainText);
                object.put(DL, selfDestructTime);
                break;

            case PO_CODE:

                object.put("mt", typeToName(PO_CODE));
                object.put("ct", plainText);
                object.put(DL, selfDestructTime);
                break;

            // NB types write readDate without the read-receipt flag check.
            case NB_NEW_CODE:
                object.put("mt", typeToName(NB_NEW_CODE));
                object.put("ct", plainText);
                if (readDate != null)
                    object.put(KEY_RDF, readDate);
                break;

            case NB_DELETE_CODE:
                object.put("mt", typeToName(NB_DELETE_CODE));
                object.put("ct", plainText);
                if (readDate != null)
                    object.put(KEY_RDF, readDate);
                break;

            // img lists
            case IMG_LIST_CODE:
            case IMG_LIST_FILE_CODE:

                // audio lists
            case AUDIO_LIST_CODE:
            case AUDIO_LIST_FILE_CODE:

                // videoc lists
            case VIDEO_C_CODE:
            case VIDEO_C_FILE_CODE:

            case VIDEO_LIST_CODE:
            case VIDEO_LIST_FILE_CODE:
                // Every list type shares this layout: mt, refId, KEY_KEY and SD.
                object.put("mt", typeToName(type));
                object.put("refId", refId);
                object.put(KEY_KEY, encryptionKey);
                object.put(SD, sendDate);
                break;

            case API_CODE:
                object.put("mt", typeToName(API_CODE));
                // "cm" is the fixed string "token_book" and the token comes from plainText.
                object.put("cm", "token_book");
                object.put("tk", plainText);
                break;

            // With no breaks, the seven codes above write room_name, continue into
            // GROUP_LOGO_CHANGED_CODE, which writes the same value again, and then into the shared
            // keys; GROUP_CREATE_CODE enters last and so writes no room_name.
            case MUC_NEW_CHAT_CODE:
            case MUC_NEW_JOIN_CODE:
            case GROUP_ADD_CODE:
            case GROUP_LEFT_CODE:
            case GROUP_KICK_CODE:
            case GROUP_NAME_CHANGED_CODE:
            case MUC_CHANGE_ADMINS_CODE:
                object.put("room_name", roomName);
            case GROUP_LOGO_CHANGED_CODE:
                object.put("room_name", roomName);
            case GROUP_CREATE_CODE:
                object.put("mt", typeToName(type));
                object.put("room_jid", roomJid);
                object.put(KEY_JID, senderJid);
                object.put(KEY_JNAME, senderName);
                break;

            case GIFT_RECEIPT_CODE:
                object.put("mt", typeToName(type));
                object.put(KEY_GT, giftType);
                object.put(KEY_GID, giftId);
                object.put(KEY_JID, giftSenderJid);
                object.put(KEY_JNAME, giftSenderName);
                object.put(KEY_MSG_BODY, giftMessage);
                object.put(KEY_TS, giftTimestamp);
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            case OFFICIAL_ACCOUNT_RCM_CODE:
                object.put("mt", typeToName(type));
                object.put(KEY_JID, officialAccountJid);
                object.put(KEY_JNAME, officialAccountName);
                object.put(KEY_DU, officialAccountUrl);
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            // A group receipt adds room_jid and rdf without the flag check; other receipts write
            // only mt, id, jid and rt.
            case RECEIPT_CODE:
                object.put("mt", typeToName(type));
                object.put("id", receiptId);
                object.put(KEY_JID, jid);
                object.put(KEY_RT, receiptType);
                if (receiptType != null && receiptType.equals(GROUP_RECEIPT_TYPE)) {
                    object.put(KEY_ROOM_JID, roomJid);
                    object.put(KEY_RDF, readDate);
                }
                break;

            case SIP_LOCAL_CODE:
                object.put("mt", typeToName(type));
                object.put(KEY_JID, jid);
                object.put(KEY_SIP_STS, sipStatus);
                // sipUrl may be null, in which case KEY_DU is left out.
                object.put(KEY_DU, sipUrl);
                break;

            case DIRECT_DOWNLOAD_CODE:
                object.put("mt", typeToName(type));
                // ddlParts is written as the JSONArray itself, nested in the object.
                object.put(KEY_DP, ddlParts);
                object.put(KEY_CC, countryCode);
                object.put(KEY_RD, redirectUrl);
                object.put(KEY_AP, appName);
                break;
            case DDL_BG_CODE:
                object.put("mt", typeToName(type));
                object.put(KEY_CC, countryCode);
                object.put(KEY_BG, backgroundUrl);
                break;

            case SECURITY_CODE:
                AppLogger.logInfo("Jc_msg", "inside");
                object.put("mt", typeToName(type));
                object.put(KEY_JID, jid);
                object.put("code", code);
                object.put(KEY_MSG_BODY, message);
                break;

            // Text writes "sd", the same key as SD, with sendDate "" unless set.
            case TEXT_CODE:
                object.put("mt", typeToName(TEXT_CODE));
                object.put("ct", plainText);
                object.put("sd", sendDate);
                if (FeatureFlags.isReadReceiptEnabled()) {
                    if (readDate != null)
                        object.put(KEY_RDF, readDate);
                }
                break;

            // Identity and encrypted messages carry displayText under "ct", which parseJsonFields
            // reads back into displayText.
            case IDEN_XCHANGE_ERROR_CODE:
            case IDEN_XCHANGE_ADD_CODE:
            case IDEN_XCHANGE_APPROVE_CODE:
                object.put("mt", typeToName(type));
                object.put("ct", displayText);
                break;

            case ENCRYPTED_CODE:
                object.put("mt", typeToName(type));
                object.put("ct", displayText);
                break;
        }

        return object;
    }

    /**
     * Copies attachment fields with "" for absent keys, so an image payload missing them still
     * parses, and derives refId from the URL; a null object changes nothing.
     */
    private void loadImageFields(JSONObject object) {
        if (object != null) {
            thumbnailName = object.optString("tn", "");
            fileUrl = object.optString(KEY_DU, "");
            fileName = object.optString(KEY_FN, "");
            fileSize = object.optString(KEY_FS, "");
            mimeType = object.optString(KEY_MIME, "");
            encryptionKey = object.optString(KEY_KEY, "");
            refId = extractFileName(fileUrl);
        }
    }

    /**
     * Same approach for audio: absent keys become "", and refId comes from the last path segment
     * of KEY_DU.
     */
    private void loadAudioFields(JSONObject object) {
        if (object != null) {
            mediaType = object.optString(KEY_DT, "");
            downloadUrl = object.optString(KEY_DU, "");
            refId = extractFileName(downloadUrl);
            fileName = object.optString(KEY_FN, "");
            fileSize = object.optString(KEY_FS, "");
            mimeType = object.optString(KEY_MIME, "");
            encryptionKey = object.optString(KEY_KEY, "");
        }
    }

    /**
     * Returns the cached text, which can lag behind field changes until buildJson runs again.
     */
    public String getJson() {
        return jsonString;
    }

    /**
     * Returns plainText only; getDisplayText is the variant that prefers displayText.
     */
    public String getContent() {
        return plainText;
    }

    /**
     * Sets type and text in one step and rebuilds jsonString; a null readDate keeps the current
     * one. Unlike setPlainText it neither trims nor skips empty text and keeps the given type.
     */
    public void setUnformatted(int type, String s, String readDate) {
        this.type = type;
        plainText = s;
        if (readDate != null) {
            this.readDate = readDate;
        }
        try {
            buildJson();
        } catch (JSONException e) {
            AppLogger.logError("Jc_msg", "setUnformatted:e:" + e);
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Input that Validator.isEmpty rejects leaves the type, text and JSON unchanged.
     */
    public void setPlainText(String s) {
        if (!Validator.isEmpty(s)) {
            // Trimming means "  hi " is stored and serialized as "hi"; the type is forced to
            // TEXT_CODE whatever it was before.
            plainText = s.trim();
            type = TEXT_CODE;
            try {
                buildJson();
            } catch (JSONException e) {
                AppLogger.logError("Jc_msg", "setUnformatted:e:" + e);
            }
        }
    }

    /**
     * Example: a parsed vCard returns contactName; a TEXT message, whose displayText equals
     * plainText, returns the same text either way; a failed parse with empty displayText returns
     * the raw input held in plainText.
     */
    public String getDisplayText() {
        if (displayText == null || displayText.length() == 0) {
            return getContent();
        } else {
            return displayText;
        }
    }

    /**
     * Stores the string first because parseJsonFields reads jsonString, not the argument. On
     * JSONException the type keeps its previous value, NONE_CODE on a fresh object, unless the
     * failing branch already set it before the missing key, and plainText receives the raw input.
     */
    public void parseJson(String jsonString) {
        this.jsonString = jsonString;
        try {
            parseJsonFields();
            parsed = true;
        } catch (JSONException e) {
            parsed = false;
            AppLogger.logException(ChatMessage.class.getSimpleName(), e);
            plainText = jsonString;
        }
    }

    /**
     * True for the listed codes, false for receipts and every other code, including SECURITY_CODE,
     * the TL codes, KEY_ERR_CODE, IDEN_XCHANGE_ADD_CODE and the account-status codes.
     */
    public boolean isSupportedType() {
        switch (getType()) {
            case TEXT_CODE:
            case NB_NEW_CODE:
            case NB_DELETE_CODE:
            case NDG_CODE:
            case BRO_CODE:
            case IMG_CODE:
            case BROADCAST_IMG_CODE:
            case API_CODE:
            case VCARD_CODE:
            case BROADCAST_VCARD_CODE:
            case AVATAR_CODE:
            case LOCATION_CODE:
            case BROADCAST_LOCATION_CODE:
            case AUDIO_CODE:
            case BROADCAST_AUDIO_CODE:

            case AUDIO_LIST_CODE:

            case AUDIO_LIST_FILE_CODE:
            case VIDEO_CODE:
            case BROADCAST_VIDEO_CODE:
            case VIDEO_C_CODE:
            case VIDEO_C_FILE_CODE:
            case VIDEO_LIST_CODE:
            case VIDEO_LIST_FILE_CODE:

            case IMG_LIST_CODE:
            case IMG_LIST_FILE_CODE:

            case MUC_NEW_CHAT_CODE:
            case MUC_NEW_JOIN_CODE:
            case GROUP_ADD_CODE:
            case GROUP_LEFT_CODE:
            case GROUP_KICK_CODE:
            case GROUP_CREATE_CODE:
            case GROUP_NAME_CHANGED_CODE:
            case GROUP_LOGO_CHANGED_CODE:
            case SKETCH_CODE:

            case GIFT_RECEIPT_CODE:

            case OFFICIAL_ACCOUNT_RCM_CODE:

            case SIP_LOCAL_CODE:
            case DIRECT_DOWNLOAD_CODE:

            case DDL_BG_CODE:

            case DDL_HS_CODE:
            case DDL_IMG_CODE:
            case IDEN_XCHANGE_ERROR_CODE:
            case ENCRYPTED_CODE:
                return true;

            case RECEIPT_CODE:

            default:
                return false;
        }

    }

    /**
     * Reflects only the latest parseJson call; it is true for built messages that were never
     * parsed.
     */
    public boolean isParsed() {
        return parsed;
    }


}
