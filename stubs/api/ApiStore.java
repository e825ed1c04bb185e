package stubs.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for: the state and rules of the app's HTTP API (see ApiServer). Accounts (masking id,
 * XMPP account and password, block pin, tokens, public keys), and what the other endpoints keep.
 * Every reply is computed from this state and the request.
 */
class ApiStore {
    static final int OK = 1000;
    /** Wrong or stale token: retryable for JsonResultHandler, so the app renews its tokens. */
    static final int BAD_TOKEN = 4005;
    static final int NO_ACCOUNT = 4016;
    static final int WRONG_PASSWORD = 4017;
    static final int MISSING = 4050;

    /** The account status the stand-in gives every account: none of the licence states (1..7). */
    static final String NO_LICENCE = "0";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SERVER_ACCOUNT_PASSWORD = "stand-in-server-account";

    final String xmppDomain;
    String baseUrl;
    final XmppAccounts xmpp;

    final Map<String, Account> accountsByMaskingId = new LinkedHashMap<String, Account>();
    final Map<String, Account> accountsByJid = new LinkedHashMap<String, Account>();

    static class Account {
        String maskingId;
        String jid;
        String xmppPassword;
        boolean xmppCreated;
        String password;
        String tenantToken;
        String centralToken;
        String status = NO_LICENCE;
        String deviceName = "";
        long created = System.currentTimeMillis();
        String[] publicKeys; // PUB1_N, PUB1_E, PUB2_N, PUB2_E, PUB3_N, PUB3_E
        int keyVersion;
        String msisdn = "";
        String displayName = "";
        final java.util.Set<String> blocked = new java.util.LinkedHashSet<String>();
        final Map<String, JSONObject> contactBackups = new LinkedHashMap<String, JSONObject>();
        byte[] backupFile;
        String backupName;
        String backupKey;
        String pushId = "";
        String avatarUrl = "";
        String email = "";
        final java.util.List<JSONObject> transactions = new java.util.ArrayList<JSONObject>();
    }

    static class FriendRequest {
        int id;
        Account sender;
        Account recipient;
        String recipientMsisdn = "";
        String status = "PENDING";
        String senderCert;
        String recipientCert = "";
    }

    static class Room {
        String id;
        String name;
        String password;
        String ownerJid;
        String logoUrl = "";
        long created = System.currentTimeMillis();
        long updated = created;
        final java.util.Set<String> members = new java.util.LinkedHashSet<String>();
    }

    static class Media {
        byte[] data;
        String mimeType;
        String fileName;
    }

    static final String MEDIA_PATH = "media/";
    final java.util.List<FriendRequest> requests = new java.util.ArrayList<FriendRequest>();
    final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
    final Map<String, Media> media = new LinkedHashMap<String, Media>();

    ApiStore(String xmppDomain) {
        this.xmppDomain = xmppDomain;
        this.xmpp = new XmppAccounts(xmppDomain, SERVER_ACCOUNT_PASSWORD);
    }

    void close() {
        xmpp.close();
    }

    static String random(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static JSONObject ok() {
        return ApiServer.status(OK, "OK");
    }

    static JSONObject put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    synchronized ApiServer.Reply answer(ApiServer.Request r) {
        JSONObject json;
        switch (r.path) {
            // ---------- licence: always refused ----------
            case "v1/AfGzIm":        // requestFreeTrial
            case "v1/krycodsoli":    // requestKryptoCode (activation code)
            case "v1/X90CMuoj3L":    // verifyPurchase
            case "v1/IWFuYFzfsv":    // verifySubscription
            case "v1/dAOBNSq5vz":    // requestAppConfig (the account status that unlocks the app)
                json = ApiServer.status(ApiServer.LICENCE_REFUSED, "licence refused");
                break;
            // ---------- accounts and tokens ----------
            case "v1/serverhost":    // requestServerHost: a new account, its masking id
                json = createAccount(r);
                break;
            case "v1/szIpG":         // requestToken (XMPPPSWFLAG 0) and requestPasswordSync (1)
                json = token(r);
                break;
            case "v1/xZCBUjiXCS":    // requestLogin: uploads the block pin as PASSWORD
                json = login(r);
                break;
            case "v1/tx7nrbGkeT":    // requestPasswordChange
                json = passwordChange(r);
                break;
            // ---------- keys ----------
            case "v1/uIBjoIry":      // uploadPublicKeys
                json = uploadKeys(r);
                break;
            case "v1/gEykItu":       // requestRsaKeyForList, fetchRsaKey
                json = fetchKeys(r);
                break;
            // ---------- friend requests and blocked lists ----------
            case "v1/pdiheXrWRV":    // requestRecipientCommand: REQUEST, SMS_REQUEST, CANCEL
                json = recipientCommand(r);
                break;
            case "v1/LbvYbrSEY9":    // requestRespond: APPROVED, DENIED
                json = respond(r);
                break;
            case "v1/iDQn1hFotH":    // requestByType: the request list
                json = requestList(r);
                break;
            case "v1/aslmQunzC7":    // updateBlockedList: GET, BLOCK_USERS, UNBLOCK_USERS
                json = blockedList(r);
                break;
            // ---------- rooms ----------
            case "v2/aQabATDPeK":    // requestRoomInvite: a new room with its members
                json = roomInvite(r);
                break;
            case "v2/Kn79U7gTzF":    // requestRoomInfo: one room or all rooms of the account
                json = roomInfo(r);
                break;
            case "v2/4aP3ofWfja":    // requestMemberUpdate: adds members by masking id
                json = memberUpdate(r);
                break;
            case "v2/V8vXZVAT4a":    // requestKillRoom: removes a member
                json = killRoom(r);
                break;
            case "v2/uFRMPGgrkJ":    // requestRoomRename
                json = roomRename(r);
                break;
            case "v1/5qjLN0gXwS":    // createRoomWithMembers: the group notices from "-999"
                json = roomNotice(r);
                break;
            // ---------- media ----------
            case "v1/AruQSjiqvZ":    // uploadMedia (multipart)
                json = uploadMedia(r);
                break;
            case "v1/MhmhUFDRWZ":    // ImageUploader (uploadAvatar): the profile picture (multipart)
                json = uploadAvatar(r);
                break;
            // ---------- backup ----------
            case "v1/s7FNy4QT8P":    // requestBackupStatus (CMD GET), sendStatusUpdate (CMD UPDATE)
                json = backupStatus(r);
                break;
            case "v1/V3xZafFUmz":    // uploadBackupFile (multipart)
                json = uploadBackup(r);
                break;
            case "v1/sUxtGsuIib":    // requestKeyFile: the backup file for the account's password
                return downloadBackup(r);
            // ---------- group keys ----------
            case "v1/n0JvUHU7fc":    // requestGroupKey: uploads a new key version (VER)
                json = uploadGroupKey(r);
                break;
            case "v1/dbzItm8NLe":    // requestRoomLeave: the current key version (CUR_KEY_VER, KEY_UPDATE)
                json = currentGroupKey(r);
                break;
            case "v1/iFhmy9j6X0":    // requestRoomVersion: the member's key of a version
                json = groupKeyVersion(r);
                break;
            // ---------- phone numbers ----------
            case "v1/edxTyCcFcF":    // requestCountryLogin: a one-time code
                json = requestOtp(r);
                break;
            case "v1/G8ym0l4hlk":    // requestOtpVerify
                json = verifyOtp(r);
                break;
            case "v1/y3Gts":         // verifyCode
                json = reportCode(r);
                break;
            case "v1/mkuaJdGC":      // requestMsisdnLookup
                json = setMsisdn(r);
                break;
            case "v1/cb0dW89TDW":    // requestMsisdnInfo: EXIST
                json = msisdnExists(r);
                break;
            case "v1/TQsdDwV9kL":    // requestCountryMsisdn: CONTACTS
                json = msisdnContacts(r);
                break;
            // ---------- profile, contacts, e-mail, push ----------
            case "v1/ub2NMv5KMb":    // requestDisplayName
                json = displayName(r);
                break;
            case "v1/ZeNhuumVX1":    // requestFriendDetails: ACCOUNT
                json = friendDetails(r);
                break;
            case "v1/AMDgtfwjpa":    // requestJidInfo, requestByJids: VCARD, MSISDN
                json = jidInfo(r);
                break;
            case "v1/HViM9ZgORr":    // requestFriendStatus: removes the contact
                json = removeFriend(r);
                break;
            case "v1/bhNTAxLZf8":    // requestPushRegistration
                json = pushRegistration(r);
                break;
            case "v1/moajhkdfuf":    // requestEmailDelete
                json = email(r);
                break;
            case "v2/pDCkIrBcRs":    // requestEmailUpdate
                json = emailUpdate(r);
                break;
            case "v1/v5yJFFdkyu":    // requestSessionInfo: the transaction history
                json = transactions(r);
                break;
            case "v1/ZP9jF8NOyd":    // requestAdConfig: no maintenance is scheduled here
                json = ok();
                break;
            // ---------- call signalling ----------
            case "v1/uMlZQsgEH5":    // HttpCallHandle: CALL, STATUS, READY, BUSY, FAIL, END, TIMEOUT
                json = call(r);
                break;
            // ---------- products and logs ----------
            case "v1/uUSrz6ZRB8":    // requestRoomList (SkuFetchTask): the SKU list
                json = productList(r);
                break;
            case "ev_feedback.php":  // PromoEvents.sendEventCommand: a trial extension, licence
                json = ApiServer.status(ApiServer.LICENCE_REFUSED, "licence refused");
                break;
            case "ev_list.php":      // PromoEvents.fetchEvents: the campaigns on offer
                json = campaigns(r);
                break;
            case "ev_details.php":   // PromoEvents.fetchCampaign
                json = campaign(r);
                break;
            case "feedback.php":     // FeedbackScreen
                json = log(r, true);
                break;
            case "install_log.php":  // SplashScreen's install log
            case "register_log.php": // AffiliateHelper's register log
                json = log(r, false);
                break;
            default:
                if (r.path.startsWith(MEDIA_PATH)) {
                    return downloadMedia(r);
                }
                if (r.path.startsWith(REMOTE_LOG_PATH)) {
                    return ApiServer.Reply.json(remoteLog(r));
                }
                return ApiServer.Reply.notFound();
        }
        return ApiServer.Reply.json(json);
    }

    // ---------------------------------------------------------------- accounts

    Account account(String maskingId) {
        return maskingId == null ? null : accountsByMaskingId.get(maskingId);
    }

    /** The account named by MASKINGID whose tenant or central token the request carries, else null. */
    Account authorised(ApiServer.Request r) {
        Account account = account(r.get("MASKINGID"));
        if (account == null || account.tenantToken == null) {
            return null;
        }
        String token = r.get("TOKEN");
        String central = r.get("CENTRALTOKEN");
        if (token.equals(account.tenantToken) || token.equals(account.centralToken)
                || central.equals(account.centralToken)) {
            return account;
        }
        return null;
    }

    static JSONObject badToken() {
        return ApiServer.status(BAD_TOKEN, "invalid token");
    }

    private JSONObject createAccount(ApiServer.Request r) {
        Account account = new Account();
        do {
            account.maskingId = random(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (accountsByMaskingId.containsKey(account.maskingId));
        account.jid = "k" + account.maskingId.toLowerCase(Locale.ROOT);
        account.xmppPassword = random(16, "abcdefghijklmnopqrstuvwxyz0123456789");
        account.xmppCreated = xmpp.register(account.jid, account.xmppPassword, account.maskingId);
        accountsByMaskingId.put(account.maskingId, account);
        accountsByJid.put(account.jid, account);
        return put(ok(), "MASKINGID", account.maskingId);
    }

    /** The ACCOUNT object that ActivationUtility.parseAccountInfo reads. */
    private JSONObject accountInfo(Account account) {
        JSONObject info = new JSONObject();
        put(info, "MASKINGID", account.maskingId);
        put(info, "JID", account.jid);
        put(info, "XMPP_PASSWORD", account.xmppPassword);
        put(info, "TENANTTOKEN", account.tenantToken);
        put(info, "CENTRALTOKEN", account.centralToken);
        put(info, "STATUS", account.status);
        put(info, "DEVICE_NAME", account.deviceName);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        put(info, "SUB_START_DATE", put(new JSONObject(), "date", day.format(new Date(account.created))));
        put(info, "SUB_END_DATE", put(new JSONObject(), "date", day.format(new Date(account.created))));
        return info;
    }

    private JSONObject token(ApiServer.Request r) {
        Account account = account(r.get("MASKINGID"));
        if (account == null) {
            return ApiServer.status(NO_ACCOUNT, "no such account");
        }
        String password = r.get("PASSWORD");
        if (account.password == null || !account.password.equals(password)) {
            return ApiServer.status(WRONG_PASSWORD, "wrong password");
        }
        if (account.tenantToken == null) {
            account.tenantToken = random(32, "0123456789abcdef");
            account.centralToken = random(32, "0123456789abcdef");
        }
        if (!account.xmppCreated) {
            account.xmppCreated = xmpp.register(account.jid, account.xmppPassword, account.maskingId);
        }
        account.deviceName = r.get("DEVICE_NAME");
        return put(ok(), "ACCOUNT", accountInfo(account));
    }

    private JSONObject login(ApiServer.Request r) {
        Account account = authorised(r);
        if (account == null) {
            return badToken();
        }
        if (!account.jid.equals(r.get("JID"))) {
            return ApiServer.status(NO_ACCOUNT, "JID does not belong to the masking id");
        }
        account.password = r.get("PASSWORD");
        return ok();
    }

    private JSONObject passwordChange(ApiServer.Request r) {
        Account account = authorised(r);
        if (account == null) {
            return badToken();
        }
        account.password = r.get("PASSWORD");
        // The login reads back the master key its backup went up with (decryptMasterKey).
        return put(ok(), "MASTERKEY", account.backupKey == null ? "" : account.backupKey);
    }

    // ---------------------------------------------------------------- keys

    private JSONObject uploadKeys(ApiServer.Request r) {
        String maskingId = r.get("MASKINGID");
        try {
            // uploadPublicKeys URL-encodes the masking id before the form encoding.
            maskingId = java.net.URLDecoder.decode(maskingId, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        Account account = account(maskingId);
        if (account == null) {
            return ApiServer.status(NO_ACCOUNT, "no such account");
        }
        if (!account.jid.equals(r.get("JID")) && !r.get("JID").isEmpty()) {
            return ApiServer.status(NO_ACCOUNT, "JID does not belong to the masking id");
        }
        String password = r.get("PASSWORD");
        if (account.password == null) {
            account.password = password;
        } else if (!account.password.equals(password)) {
            return ApiServer.status(WRONG_PASSWORD, "wrong password");
        }
        String[] names = {"PUB1_N", "PUB1_E", "PUB2_N", "PUB2_E", "PUB3_N", "PUB3_E"};
        String[] keys = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            keys[i] = r.get(names[i]);
            if (keys[i].isEmpty()) {
                return ApiServer.status(MISSING, names[i] + " missing");
            }
        }
        account.publicKeys = keys;
        account.keyVersion++;
        if (account.keyVersion > 1) {
            // new keys: the contacts fetch them again (ChatMessage "key_err")
            pushToContacts(account, "key_err");
        }
        return put(ok(), "KEY_VERSION", String.valueOf(account.keyVersion));
    }

    private JSONObject keyJson(Account account) {
        JSONObject keys = new JSONObject();
        put(keys, "VERSION", String.valueOf(account.keyVersion));
        put(keys, "N1", account.publicKeys[0]);
        put(keys, "E1", account.publicKeys[1]);
        put(keys, "N2", account.publicKeys[2]);
        put(keys, "E2", account.publicKeys[3]);
        put(keys, "N3", account.publicKeys[4]);
        put(keys, "E3", account.publicKeys[5]);
        return keys;
    }

    private JSONObject fetchKeys(ApiServer.Request r) {
        if (authorised(r) == null) {
            return badToken();
        }
        JSONObject reply = ok();
        JSONObject list = new JSONObject();
        String[] ids = r.get("BOBMASKINGID").split(",");
        for (String id : ids) {
            Account friend = account(id.trim());
            if (friend != null && friend.publicKeys != null) {
                put(list, friend.maskingId, keyJson(friend));
            }
        }
        if (list.length() == 0) {
            return ApiServer.status(NO_ACCOUNT, "no keys for " + r.get("BOBMASKINGID"));
        }
        if (ids.length == 1) {
            JSONObject single = list.optJSONObject(ids[0].trim());
            java.util.Iterator<String> names = single.keys();
            while (names.hasNext()) {
                String name = names.next();
                put(reply, name, single.opt(name));
            }
        }
        return put(reply, "LIST_FRIEND_PUBLIC_KEY", list);
    }

    // ---------------------------------------------------------------- friend requests

    /** The bare local part of a JID ("a@host/res" -> "a"). */
    static String bare(String jid) {
        String s = jid.trim();
        int at = s.indexOf('@');
        if (at >= 0) {
            s = s.substring(0, at);
        }
        int slash = s.indexOf('/');
        return slash >= 0 ? s.substring(0, slash) : s;
    }

    static java.util.List<String> list(String commaList) {
        java.util.List<String> items = new java.util.ArrayList<String>();
        for (String item : commaList.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    static String join(java.util.Collection<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(item);
        }
        return sb.toString();
    }

    private Account accountByMsisdn(String msisdn) {
        for (Account account : accountsByMaskingId.values()) {
            if (!msisdn.isEmpty() && msisdn.equals(account.msisdn)) {
                return account;
            }
        }
        return null;
    }

    /** The latest request between the two sides, in the given direction. */
    private FriendRequest findRequest(Account sender, Account recipient, String msisdn) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            FriendRequest request = requests.get(i);
            if (request.sender == sender && (recipient != null ? request.recipient == recipient
                    : request.recipient == null && request.recipientMsisdn.equals(msisdn))) {
                return request;
            }
        }
        return null;
    }

    /**
     * The request data handed to the requester (DATA) and listed as sender_cert: the requester's
     * identity, base64 of "masking id:jid".
     */
    private static String identity(Account account) {
        return java.util.Base64.getEncoder().encodeToString(
                (account.maskingId + ":" + account.jid).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The identity of {@code owner} sealed for {@code reader} the way IdentityCipher opens it:
     * base64 of "base64(RSA/PKCS1 of an AES key with the reader's key set 2)" + "*@*" +
     * "base64(IV + AES/CBC of the identity)". Plain identity() when the reader has no usable key.
     */
    private static String identityFor(Account owner, Account reader) {
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        try {
            java.util.Base64.Decoder d64 = java.util.Base64.getDecoder();
            java.security.PublicKey key = java.security.KeyFactory.getInstance("RSA").generatePublic(
                    new java.security.spec.RSAPublicKeySpec(new java.math.BigInteger(1, d64.decode(reader.publicKeys[2])),
                            new java.math.BigInteger(1, d64.decode(reader.publicKeys[3]))));
            byte[] aes = new byte[32];
            RANDOM.nextBytes(aes);
            javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(javax.crypto.Cipher.ENCRYPT_MODE, key);
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            javax.crypto.Cipher cbc = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            cbc.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(aes, "AES"),
                    new javax.crypto.spec.IvParameterSpec(iv));
            JSONObject identity = put(new JSONObject(), "MASKINGID", owner.maskingId);
            put(identity, "JID", owner.jid);
            byte[] sealed = cbc.doFinal(identity.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            byte[] message = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, message, 0, iv.length);
            System.arraycopy(sealed, 0, message, iv.length, sealed.length);
            String data = b64.encodeToString(rsa.doFinal(aes)) + "*@*" + b64.encodeToString(message);
            return b64.encodeToString(data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            return identity(owner);
        }
    }

    private JSONObject recipientInfo(FriendRequest request) {
        JSONObject info = new JSONObject();
        put(info, "JID", request.recipient == null ? "" : request.recipient.jid);
        put(info, "MASKING_ID", request.recipient == null ? "" : request.recipient.maskingId);
        put(info, "MSISDN", request.recipient == null ? request.recipientMsisdn : request.recipient.msisdn);
        return info;
    }

    private JSONObject recipientCommand(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        String command = r.get("CMD");
        String msisdn = r.get("RECIPIENTMSISDN");
        Account recipient = account(r.get("RECIPIENTMASKINGID"));
        if (recipient == null && "SMS_REQUEST".equals(command)) {
            recipient = accountByMsisdn(msisdn);
        }
        if (recipient == null && !"SMS_REQUEST".equals(command)
                && !("CANCEL".equals(command) && !msisdn.isEmpty())) {
            return ApiServer.status(4093, "no such recipient");
        }
        if (recipient == me) {
            return ApiServer.status(4094, "request to oneself");
        }
        FriendRequest request = findRequest(me, recipient, msisdn);
        if ("CANCEL".equals(command)) {
            if (request == null || !"PENDING".equals(request.status)) {
                return ApiServer.status(4093, "no pending request");
            }
            request.status = "CANCELLED";
            return ok();
        }
        if (!"REQUEST".equals(command) && !"SMS_REQUEST".equals(command)) {
            return ApiServer.status(MISSING, "unknown CMD " + command);
        }
        if (request != null && "APPROVED".equals(request.status)) {
            return put(ApiServer.status(4092, "already approved"), "DATA", request.senderCert);
        }
        JSONObject reply = ok();
        if (request != null && "PENDING".equals(request.status)) {
            put(reply, "DATA", ""); // a resend: the request stands
        } else {
            request = new FriendRequest();
            request.id = requests.size() + 1;
            request.sender = me;
            request.recipient = recipient;
            request.recipientMsisdn = recipient == null ? msisdn : recipient.msisdn;
            request.senderCert = recipient == null ? "" : identityFor(me, recipient);
            requests.add(request);
            put(reply, "DATA", request.senderCert);
        }
        return put(reply, "RECIPIENT_INFO", recipientInfo(request));
    }

    private JSONObject respond(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Account sender = account(r.get("SENDERMASKINGID"));
        FriendRequest request = sender == null ? null : findRequest(sender, me, "");
        if (request == null) {
            // the other direction: the state of my own request to them
            FriendRequest mine = sender == null ? null : findRequest(me, sender, "");
            if (mine != null && "APPROVED".equals(mine.status)) {
                return put(ApiServer.status(4092, "already approved"), "DATA", mine.recipientCert);
            }
            if (mine != null && !"PENDING".equals(mine.status)) {
                return ApiServer.status(4095, "request " + mine.status.toLowerCase(Locale.ROOT));
            }
            return ApiServer.status(4093, "no such request");
        }
        if ("APPROVED".equals(request.status)) {
            return put(ApiServer.status(4092, "already approved"), "DATA", request.senderCert);
        }
        if (!"PENDING".equals(request.status)) {
            return ApiServer.status(4095, "request " + request.status.toLowerCase(Locale.ROOT));
        }
        request.status = "APPROVED".equals(r.get("RESPONSE")) ? "APPROVED" : "DENIED";
        if ("APPROVED".equals(request.status)) {
            request.recipientCert = identityFor(me, sender);
        }
        return put(ok(), "DATA", request.senderCert);
    }

    private JSONObject requestList(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        String type = r.get("TYPE");
        java.util.List<JSONObject> items = new java.util.ArrayList<JSONObject>();
        for (FriendRequest request : requests) {
            boolean mine = request.sender == me || request.recipient == me
                    || (request.recipient == null && !me.msisdn.isEmpty() && me.msisdn.equals(request.recipientMsisdn));
            if (!mine || !("ALL".equals(type) || request.status.equals(type))) {
                continue;
            }
            JSONObject item = new JSONObject();
            put(item, "id", String.valueOf(request.id));
            put(item, "sender_masking_id", request.sender.maskingId);
            put(item, "sender_jid", request.sender.jid);
            put(item, "sender_cert", request.senderCert);
            put(item, "sender_info", request.sender.displayName);
            put(item, "recipient_masking_id", request.recipient == null ? "" : request.recipient.maskingId);
            put(item, "recipient_jid", request.recipient == null ? "" : request.recipient.jid);
            put(item, "recipient_cert", request.recipientCert);
            put(item, "recipient_msisdn", request.recipientMsisdn);
            put(item, "recipient_info", request.recipient == null ? "" : request.recipient.displayName);
            put(item, "status", request.status);
            items.add(item);
        }
        JSONObject data = put(new JSONObject(), "FRIEND_REQUEST_LIST", ApiServer.array(items));
        return put(ok(), "DATA", data);
    }

    private JSONObject blockedList(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        String action = r.get("ACTION");
        for (String jid : list(r.get("BLOCKED_JID_LIST"))) {
            if ("BLOCK_USERS".equals(action)) {
                me.blocked.add(bare(jid));
            } else if ("UNBLOCK_USERS".equals(action)) {
                me.blocked.remove(bare(jid));
            }
        }
        if (!"GET".equals(action) && !"BLOCK_USERS".equals(action) && !"UNBLOCK_USERS".equals(action)) {
            return ApiServer.status(MISSING, "unknown ACTION " + action);
        }
        return put(ok(), "BLOCKED_JID_LIST", join(me.blocked));
    }

    // ---------------------------------------------------------------- rooms

    /** Members (bare JIDs) that have blocked the given account. */
    private java.util.List<String> blocking(Account me, java.util.Collection<String> jids) {
        java.util.List<String> blockers = new java.util.ArrayList<String>();
        for (String jid : jids) {
            Account member = accountsByJid.get(jid);
            if (member != null && member.blocked.contains(me.jid)) {
                blockers.add(jid);
            }
        }
        return blockers;
    }

    private JSONObject roomInvite(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        java.util.List<String> invited = new java.util.ArrayList<String>();
        for (String jid : list(r.get("MEMBERJIDLIST"))) {
            invited.add(bare(jid));
        }
        java.util.List<String> blockers = blocking(me, invited);
        Room room = new Room();
        do {
            room.id = "g" + random(12, "0123456789abcdef");
        } while (rooms.containsKey(room.id));
        room.name = r.get("ROOMNAME");
        room.password = r.get("ROOMPASSWORD");
        room.ownerJid = me.jid;
        room.members.add(me.jid);
        for (String jid : invited) {
            if (!blockers.contains(jid)) {
                room.members.add(jid);
            }
        }
        rooms.put(room.id, room);
        JSONObject reply = put(ok(), "ROOMJID", room.id);
        return put(reply, "BLOCKED_JID_LIST", join(blockers));
    }

    private JSONObject roomJson(Room room) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        SimpleDateFormat history = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT);
        JSONObject info = new JSONObject();
        put(info, "room_id", room.id);
        put(info, "name", room.name);
        put(info, "password", room.password);
        put(info, "owner_jid", room.ownerJid);
        put(info, "url", room.logoUrl);
        put(info, "create_timestamp", utc.format(new Date(room.created)));
        java.util.List<JSONObject> members = new java.util.ArrayList<JSONObject>();
        for (String jid : room.members) {
            members.add(put(new JSONObject(), "jid", jid + "@" + xmppDomain));
        }
        JSONObject chatRoom = put(new JSONObject(), "ROOM", info);
        put(chatRoom, "HISTORY", put(new JSONObject(), "updated_at", history.format(new Date(room.updated))));
        return put(chatRoom, "MEMBERS", ApiServer.array(members));
    }

    private JSONObject roomInfo(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        String roomJid = r.params.get("ROOMJID");
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (Room room : rooms.values()) {
            if ((roomJid == null || room.id.equals(bare(roomJid))) && room.members.contains(me.jid)) {
                found.add(roomJson(room));
            }
        }
        if (found.isEmpty() && roomJid != null) {
            return ApiServer.status(4093, "no such room");
        }
        return put(ok(), "CHATROOMS", ApiServer.array(found));
    }

    /** The room named by ROOMJID when the caller is one of its members, else null. */
    private Room memberRoom(ApiServer.Request r, Account me) {
        Room room = rooms.get(bare(r.get("ROOMJID")));
        return room != null && room.members.contains(me.jid) ? room : null;
    }

    private JSONObject memberUpdate(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Room room = memberRoom(r, me);
        if (room == null) {
            return ApiServer.status(9065, "not a member of this room");
        }
        java.util.List<String> jids = new java.util.ArrayList<String>();
        for (String maskingId : list(r.get("MEMBERMASKINGID"))) {
            Account member = account(maskingId);
            if (member != null) {
                jids.add(member.jid);
            }
        }
        java.util.List<String> blockers = blocking(me, jids);
        for (String jid : jids) {
            if (!blockers.contains(jid)) {
                room.members.add(jid);
            }
        }
        room.updated = System.currentTimeMillis();
        staleKeys.add(room.id);
        return put(ok(), "BLOCKED_JID_LIST", join(blockers));
    }

    private JSONObject killRoom(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Room room = memberRoom(r, me);
        Account member = account(r.get("MEMBERMASKINGID"));
        if (room == null || member == null || !room.members.contains(member.jid)) {
            return ApiServer.status(9065, "not a member of this room");
        }
        if (member != me && !room.ownerJid.equals(me.jid)) {
            return ApiServer.status(9066, "only the owner removes members");
        }
        room.members.remove(member.jid);
        room.updated = System.currentTimeMillis();
        staleKeys.add(room.id);
        if (room.members.isEmpty()) {
            rooms.remove(room.id);
        } else if (room.ownerJid.equals(member.jid)) {
            room.ownerJid = room.members.iterator().next();
        }
        return ok();
    }

    private JSONObject roomRename(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Room room = memberRoom(r, me);
        if (room == null) {
            return ApiServer.status(9065, "not a member of this room");
        }
        room.name = r.get("ROOMNAME");
        room.updated = System.currentTimeMillis();
        return ok();
    }

    /**
     * createRoomWithMembers: sends the notice (MESSAGETYPE) from "-999" to the room's members, the
     * listed members and occupants, except the sender. The body is the chat JSON the app reads for
     * group notices (ChatMessage's "mt", "room_jid", "room_name", "jid", "sender_jid",
     * "occupants", "room_logo_url").
     */
    private JSONObject roomNotice(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        String roomId = bare(r.get("ROOMJID"));
        Room room = rooms.get(roomId);
        String type = r.get("MESSAGETYPE");
        if ("not_grp_chg_logo".equals(type) && room != null) {
            room.logoUrl = r.get("ROOMLOGOURL");
        }
        java.util.Set<String> recipients = new java.util.LinkedHashSet<String>();
        if (room != null) {
            recipients.addAll(room.members);
        }
        for (String jid : list(r.get("MEMBERJIDLIST"))) {
            recipients.add(bare(jid));
        }
        for (String jid : list(r.get("OCCUPANTS"))) {
            recipients.add(bare(jid));
        }
        recipients.remove(me.jid);
        JSONObject body = new JSONObject();
        put(body, "mt", type);
        put(body, "room_jid", roomId + "@conference." + xmppDomain);
        put(body, "room_name", r.params.containsKey("ROOMNAME") ? r.get("ROOMNAME") : room == null ? "" : room.name);
        put(body, "jid", me.jid + "@" + xmppDomain);
        put(body, "jname", me.displayName);
        put(body, "sender_jid", me.jid + "@" + xmppDomain);
        put(body, "occupants", r.get("OCCUPANTS"));
        put(body, "room_logo_url", r.get("ROOMLOGOURL"));
        int sent = 0;
        for (String jid : recipients) {
            if (xmpp.sendFromServer(jid + "@" + xmppDomain, body.toString())) {
                sent++;
            }
        }
        return put(ok(), "SENT", sent);
    }

    // ---------------------------------------------------------------- media

    /** The account whose JID (FROMJID) and token the upload carries, else null. */
    private Account uploader(ApiServer.Request r) {
        Account account = accountsByJid.get(bare(r.get("FROMJID")));
        if (account == null || account.tenantToken == null) {
            return null;
        }
        String token = r.get("TOKEN");
        return token.equals(account.tenantToken) || token.equals(account.centralToken) ? account : null;
    }

    private JSONObject uploadAvatar(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        JSONObject reply = storeMedia(r);
        JSONObject info = reply.optJSONObject("MEDIA");
        if (info != null) {
            me.avatarUrl = info.optString("DOWNLOAD_URL");
        }
        return reply;
    }

    private JSONObject uploadMedia(ApiServer.Request r) {
        Account me = uploader(r);
        if (me == null) {
            return badToken();
        }
        return storeMedia(r);
    }

    private JSONObject storeMedia(ApiServer.Request r) {
        byte[] data = r.files.get("file");
        if (data == null) {
            return ApiServer.status(MISSING, "file missing");
        }
        Media item = new Media();
        item.data = data;
        item.mimeType = r.params.containsKey("UPLOAD_FILE") ? r.get("UPLOAD_FILE") : "image/" + r.get("AVATAR");
        item.fileName = r.fileNames.get("file");
        String id;
        do {
            id = random(16, "0123456789abcdef");
        } while (media.containsKey(id));
        media.put(id, item);
        String safeName = item.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        JSONObject info = new JSONObject();
        put(info, "DOWNLOAD_URL", baseUrl + MEDIA_PATH + id + "/" + safeName);
        put(info, "FILENAME", item.fileName);
        put(info, "FILESIZE", String.valueOf(data.length));
        put(info, "MIME_TYPE", item.mimeType);
        return put(ok(), "MEDIA", info);
    }

    private ApiServer.Reply downloadMedia(ApiServer.Request r) {
        String rest = r.path.substring(MEDIA_PATH.length());
        int slash = rest.indexOf('/');
        Media item = media.get(slash < 0 ? rest : rest.substring(0, slash));
        if (item == null) {
            return ApiServer.Reply.notFound();
        }
        return ApiServer.Reply.bytes(item.data, item.mimeType);
    }

    // ---------------------------------------------------------------- backup

    private JSONObject backupStatus(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        if ("UPDATE".equals(r.get("CMD"))) {
            String friend = r.get("FRIENDMASKINGID");
            long version;
            try {
                version = Long.parseLong(r.get("VERSION"));
            } catch (NumberFormatException e) {
                return ApiServer.status(MISSING, "VERSION missing");
            }
            JSONObject stored = me.contactBackups.get(friend);
            if (stored != null && stored.optLong("version") > version) {
                return ApiServer.status(4036, "a newer version is stored");
            }
            JSONObject backup = new JSONObject();
            put(backup, "friendmaskingid", friend);
            put(backup, "data", r.get("DATA"));
            put(backup, "status", r.get("STATUS"));
            put(backup, "version", version);
            me.contactBackups.put(friend, backup);
            return ok();
        }
        // CMD GET: STATUS flags "approved received removed", each "1" or "0"
        String flags = r.get("STATUS");
        String[] statuses = {"APPROVED", "RECEIVED", "REMOVED"};
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (JSONObject backup : me.contactBackups.values()) {
            for (int i = 0; i < statuses.length && i < flags.length(); i++) {
                if (flags.charAt(i) == '1' && statuses[i].equals(backup.optString("status"))) {
                    found.add(backup);
                }
            }
        }
        return put(ok(), "DATA", ApiServer.array(found));
    }

    private JSONObject uploadBackup(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        byte[] data = r.files.get("file");
        if (data == null || r.get("MASTERKEY").isEmpty()) {
            return ApiServer.status(MISSING, "file or MASTERKEY missing");
        }
        String name = r.fileNames.get("file");
        if (name.endsWith(".krypto")) {
            name = name.substring(0, name.length() - ".krypto".length());
        }
        me.backupFile = data;
        me.backupName = name;
        me.backupKey = r.get("MASTERKEY");
        return put(ok(), "RESULT", name);
    }

    private ApiServer.Reply downloadBackup(ApiServer.Request r) {
        Account me = authorised(r);
        // The restore asks with the account's password (the passcode's digest the login sends).
        if (me == null || me.backupFile == null || !r.get("PASSWORD").equals(me.password)) {
            return ApiServer.Reply.bytes(new byte[0], null);
        }
        return ApiServer.Reply.bytes(me.backupFile, null);
    }

    // ---------------------------------------------------------------- group keys

    /** The key versions of a room: version -> (member JID with host -> that member's wrapped key). */
    final Map<String, java.util.List<JSONObject>> groupKeys = new LinkedHashMap<String, java.util.List<JSONObject>>();
    /** Rooms whose members changed since their latest key. */
    final java.util.Set<String> staleKeys = new java.util.HashSet<String>();

    private JSONObject uploadGroupKey(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Room room = memberRoom(r, me);
        if (room == null) {
            return ApiServer.status(9065, "not a member of this room");
        }
        JSONObject keys;
        try {
            keys = new JSONObject(r.get("GROUPKEY"));
        } catch (JSONException e) {
            return ApiServer.status(MISSING, "GROUPKEY is no JSON object");
        }
        java.util.List<JSONObject> versions = groupKeys.get(room.id);
        if (versions == null) {
            versions = new java.util.ArrayList<JSONObject>();
            groupKeys.put(room.id, versions);
        }
        versions.add(keys);
        staleKeys.remove(room.id);
        return put(ok(), "VER", String.valueOf(versions.size()));
    }

    private JSONObject currentGroupKey(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Room room = memberRoom(r, me);
        if (room == null) {
            return ApiServer.status(9065, "not a member of this room");
        }
        java.util.List<JSONObject> versions = groupKeys.get(room.id);
        JSONObject reply = ok();
        boolean update = versions == null || staleKeys.contains(room.id);
        put(reply, "KEY_UPDATE", update ? "1" : "0");
        if (versions != null && !update) {
            put(reply, "CUR_KEY_VER", String.valueOf(versions.size()));
            put(reply, "KEY", versions.get(versions.size() - 1).optString(me.jid + "@" + xmppDomain));
        } else {
            put(reply, "CUR_KEY_VER", "");
        }
        return reply;
    }

    private JSONObject groupKeyVersion(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Room room = memberRoom(r, me);
        if (room == null) {
            return ApiServer.status(9065, "not a member of this room");
        }
        java.util.List<JSONObject> versions = groupKeys.get(room.id);
        int version;
        try {
            version = Integer.parseInt(r.get("VER"));
        } catch (NumberFormatException e) {
            version = -1;
        }
        if (versions == null || version < 1 || version > versions.size()) {
            return ApiServer.status(4093, "no such key version");
        }
        String key = versions.get(version - 1).optString(me.jid + "@" + xmppDomain);
        if (key.isEmpty()) {
            return ApiServer.status(4093, "no key of this version for the member");
        }
        JSONObject item = put(new JSONObject(), "KEY", key);
        put(item, "VER", String.valueOf(version));
        JSONObject reply = put(ok(), "KEY", key);
        return put(reply, "GROUPKEY", new org.json.JSONArray().put(item));
    }

    // ---------------------------------------------------------------- phone numbers (OTP)

    static class Otp {
        String messageId;
        String msisdn;
        String code;
        Account account;
        long expires;
    }

    final Map<String, Otp> otps = new LinkedHashMap<String, Otp>();
    /** Phone numbers whose verification code the app reported (verifyCode), by number. */
    final Map<String, String> reportedCodes = new LinkedHashMap<String, String>();
    static final long OTP_LIFETIME_MS = 5 * 60 * 1000L;

    /**
     * requestCountryLogin: a one-time code for the number. The stand-in has no SMS gateway, so the
     * reply carries the code (MESSAGE) next to its MESSAGE_ID. At sign-up (ISLOGIN 0) a number that
     * belongs to another account answers 6005, which the app reads as a taken number.
     */
    private JSONObject requestOtp(ApiServer.Request r) {
        String msisdn = r.get("MSISDN");
        if (msisdn.isEmpty()) {
            return ApiServer.status(MISSING, "MSISDN missing");
        }
        Account me = account(r.get("MASKINGID"));
        Account owner = accountByMsisdn(msisdn);
        if ("0".equals(r.get("ISLOGIN")) && owner != null && owner != me) {
            return ApiServer.status(6005, "number belongs to another account");
        }
        Otp otp = new Otp();
        otp.messageId = random(12, "0123456789");
        otp.msisdn = msisdn;
        otp.code = random(4, "0123456789");
        otp.account = me;
        otp.expires = System.currentTimeMillis() + OTP_LIFETIME_MS;
        otps.put(otp.messageId, otp);
        JSONObject reply = put(ok(), "MESSAGE_ID", otp.messageId);
        return put(reply, "MESSAGE", otp.code);
    }

    private JSONObject verifyOtp(ApiServer.Request r) {
        Otp otp = otps.get(r.get("MESSAGE_ID"));
        String msisdn = r.get("MSISDN").replaceAll("[^0-9]", "");
        if (otp == null || msisdn.isEmpty() || !msisdn.endsWith(otp.msisdn.replaceAll("[^0-9]", ""))
                || !otp.code.equals(r.get("OTP"))) {
            return ApiServer.status(6002, "code does not match");
        }
        if (System.currentTimeMillis() > otp.expires) {
            return ApiServer.status(6004, "code expired");
        }
        otps.remove(otp.messageId);
        Account me = account(r.get("MASKINGID"));
        if (me != null) {
            // the app sends the number with its dialling code (COUNTRY_CODE is the region, "FR")
            me.msisdn = otp.msisdn;
        }
        // CelcomVerificationCodeActivity takes STATUS_CODE 0 as verified
        return ApiServer.status(0, "verified");
    }

    /** verifyCode: the app reports the code it had sent by SMS to its own number. */
    private JSONObject reportCode(ApiServer.Request r) {
        if (r.get("MSISDN").isEmpty() || r.get("CODE").isEmpty()) {
            return ApiServer.status(MISSING, "MSISDN or CODE missing");
        }
        reportedCodes.put(r.get("MSISDN"), r.get("CODE"));
        return ok();
    }

    /** requestMsisdnLookup: sets the account's number once its code was reported. */
    private JSONObject setMsisdn(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        String msisdn = r.get("MSISDN");
        if (reportedCodes.remove(msisdn) == null) {
            return ApiServer.status(6002, "number not verified");
        }
        me.msisdn = msisdn;
        return put(ok(), "MSISDN", msisdn);
    }

    private JSONObject msisdnExists(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Account owner = accountByMsisdn(r.get("MSISDN"));
        return put(ok(), "EXIST", owner != null && owner != me ? 1 : 0);
    }

    /** requestCountryMsisdn: which numbers of the list belong to accounts. */
    private JSONObject msisdnContacts(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        java.util.List<JSONObject> contacts = new java.util.ArrayList<JSONObject>();
        for (String msisdn : list(r.get("MSISDN_LIST"))) {
            Account owner = accountByMsisdn(msisdn);
            if (owner == null) {
                owner = accountByMsisdn(r.get("SOURCE_COUNTRY") + msisdn);
            }
            if (owner != null && owner != me) {
                JSONObject contact = put(new JSONObject(), "JID", owner.jid);
                put(contact, "MASKINGID", owner.maskingId);
                put(contact, "SOURCE_MSISDN", msisdn);
                contacts.add(contact);
            }
        }
        return put(ok(), "CONTACTS", ApiServer.array(contacts));
    }

    // ---------------------------------------------------------------- profile

    private JSONObject displayName(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        me.displayName = r.get("DISPLAY_NAME");
        return ok();
    }

    private JSONObject friendDetails(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Account friend = account(r.get("FRIENDMASKINGID"));
        if (friend == null) {
            return ApiServer.status(4021, "no such masking id");
        }
        JSONObject info = put(new JSONObject(), "JID", friend.jid);
        put(info, "MASKINGID", friend.maskingId);
        put(info, "EMAIL", friend.email);
        put(info, "MSISDN", friend.msisdn);
        put(info, "DISPLAY_NAME", friend.displayName);
        return put(ok(), "ACCOUNT", info);
    }

    /** requestJidInfo: the vCard the account published on the XMPP server, and its number. */
    private JSONObject jidInfo(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        java.util.List<String> jids = list(r.get("JID"));
        if (jids.isEmpty()) {
            return ApiServer.status(MISSING, "JID missing");
        }
        Account owner = accountsByJid.get(bare(jids.get(0)));
        if (owner == null) {
            return ApiServer.status(4021, "no such JID");
        }
        JSONObject reply = put(ok(), "VCARD", xmpp.vCard(owner.jid + "@" + xmppDomain));
        return put(reply, "MSISDN", owner.msisdn);
    }

    /** requestFriendStatus: the contact is removed; the request between the two is closed. */
    private JSONObject removeFriend(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        Account friend = account(r.get("FRIENDMASKINGID"));
        FriendRequest request = friend == null ? null : findRequest(me, friend, "");
        if (request == null && friend != null) {
            request = findRequest(friend, me, "");
        }
        if (request == null || "CANCELLED".equals(request.status)) {
            return ApiServer.status(4093, "not a contact");
        }
        boolean wasContact = "APPROVED".equals(request.status);
        request.status = "CANCELLED";
        if (wasContact) {
            // the other side learns it was removed (ChatMessage "not_dlc")
            push(friend, "not_dlc", me);
        }
        return ok();
    }

    /** A notice from "-999" to one account about another: {"mt": type, "jid": about}. */
    private void push(Account to, String type, Account about) {
        JSONObject body = put(new JSONObject(), "mt", type);
        put(body, "jid", about.jid + "@" + xmppDomain);
        xmpp.sendFromServer(to.jid + "@" + xmppDomain, body.toString());
    }

    /** The notice to every account with an approved request with this one. */
    private void pushToContacts(Account about, String type) {
        for (FriendRequest request : requests) {
            if ("APPROVED".equals(request.status) && request.recipient != null) {
                if (request.sender == about) {
                    push(request.recipient, type, about);
                } else if (request.recipient == about) {
                    push(request.sender, type, about);
                }
            }
        }
    }

    private JSONObject pushRegistration(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        me.pushId = r.get("PUSH_ID");
        return ok();
    }

    /** requestEmailDelete: registers the account's e-mail address, or removes it (DELETE 1). */
    private JSONObject email(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        String email = r.get("EMAIL");
        if ("1".equals(r.get("DELETE"))) {
            me.email = "";
            // DeleteAccountTask goes on only with STATUS_CODE 0
            return ApiServer.status(0, "deleted");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return ApiServer.status(8201, "invalid e-mail address");
        }
        for (Account other : accountsByMaskingId.values()) {
            if (other != me && email.equalsIgnoreCase(other.email)) {
                return ApiServer.status(2054, "e-mail address in use"); // AccountSetupController's ERR_DUPLICATE
            }
        }
        me.email = email;
        return ok();
    }

    /** requestEmailUpdate: the account's e-mail address. */
    private JSONObject emailUpdate(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        me.email = r.get("EMAIL");
        return ok();
    }

    /** requestSessionInfo: the account's purchases; none is ever verified here, so none is listed. */
    private JSONObject transactions(ApiServer.Request r) {
        Account me = authorised(r);
        if (me == null) {
            return badToken();
        }
        if (me.transactions.isEmpty()) {
            return ApiServer.status(2080, "no transactions");
        }
        return put(ok(), "TRANSACTION_HISTORY", new org.json.JSONArray(me.transactions).toString());
    }

    // ---------------------------------------------------------------- call signalling

    static final int CALL_ACTIVE = 1, CALL_RINGING = 2, CALL_DECLINED = 3, CALL_ENDED = 4, CALL_FAILED = 5;
    /** How the caller polls (ms, times), sent with CALL as DATA. */
    static final String POLL_FIRST_DELAY = "1000", POLL_DELAY = "1000", POLL_FREQUENCY = "30";

    static class Call {
        String id;
        Account caller;
        Account recipient;
        int status = CALL_RINGING;
        String remarks = "";
        String duration = "";
    }

    final Map<String, Call> calls = new LinkedHashMap<String, Call>();

    private Account accountByToken(String token) {
        for (Account account : accountsByMaskingId.values()) {
            if (account.tenantToken != null && (token.equals(account.tenantToken) || token.equals(account.centralToken))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject success() {
        return ApiServer.status(OK, "Success");
    }

    private JSONObject call(ApiServer.Request r) {
        Account me = accountByToken(r.get("TOKEN"));
        if (me == null) {
            return badToken();
        }
        String command = r.get("CMD");
        String id = r.get("TRANSACTIONID");
        if (id.isEmpty()) {
            return ApiServer.status(MISSING, "TRANSACTIONID missing");
        }
        Call call = calls.get(id);
        if ("CALL".equals(command)) {
            Account recipient = account(r.get("RECIPIENTMASKINGID"));
            if (recipient == null) {
                return ApiServer.status(4021, "no such recipient");
            }
            if (call != null) {
                return ApiServer.status(4094, "transaction exists");
            }
            call = new Call();
            call.id = id;
            call.caller = me;
            call.recipient = recipient;
            calls.put(id, call);
            JSONObject data = put(new JSONObject(), "FIRSTDELAY", POLL_FIRST_DELAY);
            put(data, "DELAY", POLL_DELAY);
            put(data, "FREQUENCY", POLL_FREQUENCY);
            put(data, "STATUS", String.valueOf(call.status));
            return put(success(), "DATA", data);
        }
        if (call == null || (call.caller != me && call.recipient != me)) {
            return ApiServer.status(4093, "no such call");
        }
        if ("STATUS".equals(command)) {
            return put(success(), "DATA", put(new JSONObject(), "STATUS", String.valueOf(call.status)));
        }
        if ("READY".equals(command)) {
            call.status = CALL_ACTIVE;
        } else if ("BUSY".equals(command)) {
            call.status = CALL_DECLINED;
        } else if ("FAIL".equals(command) || "TIMEOUT".equals(command)) {
            call.status = CALL_FAILED;
            call.remarks = r.get("REMARKS");
        } else if ("END".equals(command)) {
            call.status = CALL_ENDED;
            call.duration = r.get("DURATION");
        } else {
            return ApiServer.status(MISSING, "unknown CMD " + command);
        }
        return success();
    }

    // ---------------------------------------------------------------- products, logs

    /** The products on sale (the SKU list); purchases of them are never verified here. */
    final java.util.List<JSONObject> products = new java.util.ArrayList<JSONObject>();

    {
        JSONObject product = put(new JSONObject(), "skuId", "subscription.12months");
        put(product, "name", "12 months");
        put(product, "price", "30.00");
        put(product, "currency", "USD");
        put(product, "type", "subs");
        products.add(product);
    }

    private JSONObject productList(ApiServer.Request r) {
        if (authorised(r) == null) {
            return badToken();
        }
        return put(ok(), "DATA", ApiServer.array(products));
    }

    /** Feedback, install and register logs as received, newest last. */
    final java.util.List<Map<String, String>> logs = new java.util.ArrayList<Map<String, String>>();

    /** The ".php" calls that carry JID and TOKEN in the query: the account of that JID and token. */
    private Account byJidToken(ApiServer.Request r) {
        Account account = accountsByJid.get(bare(r.get("JID")));
        String token = r.get("TOKEN");
        if (account == null || account.tenantToken == null
                || !(token.equals(account.tenantToken) || token.equals(account.centralToken))) {
            return null;
        }
        return account;
    }

    private JSONObject log(ApiServer.Request r, boolean needsToken) {
        if (needsToken && byJidToken(r) == null) {
            return badToken();
        }
        Map<String, String> entry = new LinkedHashMap<String, String>(r.params);
        entry.put("path", r.path);
        logs.add(entry);
        return ok();
    }

    // ---------------------------------------------------------------- remote log (sotoApiUrl)

    static final String REMOTE_LOG_PATH = "soto/api/";
    /** The log batches pushed by the log SDK (LogPusher), as received. */
    final java.util.List<JSONObject> remoteLogs = new java.util.ArrayList<JSONObject>();

    /** The log SDK reads status_code: 1 or 2 mean the batch was taken. */
    private JSONObject remoteLog(ApiServer.Request r) {
        JSONObject reply = new JSONObject();
        try {
            remoteLogs.add(new JSONObject(new String(r.body, java.nio.charset.StandardCharsets.UTF_8)));
            put(reply, "status_code", 1);
            put(reply, "status_msg", "stored " + remoteLogs.size());
        } catch (JSONException e) {
            put(reply, "status_code", MISSING);
            put(reply, "status_msg", "no JSON log batch: " + e.getMessage());
        }
        return reply;
    }

    // ---------------------------------------------------------------- promo campaigns

    /** The promo campaigns on offer (PromoCampaign JSON); none unless a run adds them. */
    final java.util.List<JSONObject> campaigns = new java.util.ArrayList<JSONObject>();

    private JSONObject campaigns(ApiServer.Request r) {
        if (byJidToken(r) == null) {
            return badToken();
        }
        return put(ok(), "CAMPAIGNS", ApiServer.array(campaigns));
    }

    private JSONObject campaign(ApiServer.Request r) {
        if (byJidToken(r) == null) {
            return badToken();
        }
        for (JSONObject campaign : campaigns) {
            if (r.get("CID").equals(campaign.optString("id"))) {
                return put(ok(), "CAMPAIGN", campaign);
            }
        }
        return ApiServer.status(4093, "no such campaign");
    }
}
