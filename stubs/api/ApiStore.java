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
    static final int MISSING = 4021;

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
    }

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
            default:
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
            account.maskingId = random(10, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        } while (accountsByMaskingId.containsKey(account.maskingId));
        account.jid = "k" + account.maskingId.toLowerCase(Locale.ROOT);
        account.xmppPassword = random(16, "abcdefghijklmnopqrstuvwxyz0123456789");
        account.xmppCreated = xmpp.register(account.jid, account.xmppPassword);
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
            account.xmppCreated = xmpp.register(account.jid, account.xmppPassword);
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
        return ok();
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
}
