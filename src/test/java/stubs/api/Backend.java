package stubs.api;

import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.settings.AppSettings;

import auth.token.TokenHolder;
import enc.dallas.krypto.activation.AccountStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: starts the API stand-in in this process and points the app at it
 * (system property krypto.server), makes sure the XMPP server (prosody, stubs/xmpp/prosody.sh) runs
 * on localhost:5222, and makes accounts the way the app's sign-in leaves them (masking id, block
 * pin, public keys, tokens, XMPP account).
 */
public final class Backend {

    private Backend() {
    }

    static {
        trustXmppCertificate();
    }

    /**
     * The app's XMPP connection requires TLS and prosody's certificate is self-signed
     * (stubs/xmpp/prosody.sh): this JVM trusts the JDK's CA certificates and that certificate. Done
     * as early as the first use of this helper, before any TLS context of the run takes the trust
     * store it finds; nothing happens while prosody has made no certificate.
     */
    static synchronized void trustXmppCertificate() {
        if (System.getProperty("javax.net.ssl.trustStore") != null) {
            return;
        }
        String dir = System.getenv("KRYPTO_PROSODY_DIR");
        if (dir == null) {
            String tmp = System.getenv("TMPDIR");
            dir = (tmp != null ? tmp : "/tmp") + "/krypto-prosody";
        }
        File certificate = new File(dir, "localhost.crt");
        if (!certificate.exists()) {
            return;
        }
        try {
            java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = new java.io.FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
                trust.load(in, "changeit".toCharArray());
            }
            try (InputStream in = new java.io.FileInputStream(certificate)) {
                trust.setCertificateEntry("krypto-xmpp",
                        java.security.cert.CertificateFactory.getInstance("X.509").generateCertificate(in));
            }
            File file = File.createTempFile("krypto-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new java.io.FileOutputStream(file)) {
                trust.store(out, "changeit".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException("cannot trust " + certificate, e);
        }
    }

    /** Starts the API stand-in on a free port and sets krypto.server to it. */
    public static ApiServer startApi() {
        ApiServer api = ApiServer.start(0);
        System.setProperty("krypto.server", "localhost:" + api.port());
        return api;
    }

    /** Starts prosody through stubs/xmpp/prosody.sh unless localhost:5222 already answers. */
    public static synchronized void ensureXmpp() throws Exception {
        if (answers()) {
            return;
        }
        File script = new File("../stubs/xmpp/prosody.sh");
        if (!script.exists()) {
            script = new File("stubs/xmpp/prosody.sh");
        }
        Process process = new ProcessBuilder("bash", script.getPath()).inheritIO().start();
        if (process.waitFor() != 0 || !answers()) {
            throw new IllegalStateException("the XMPP server (prosody) does not run on localhost:5222");
        }
        trustXmppCertificate();
    }

    private static boolean answers() {
        try (Socket socket = new Socket("127.0.0.1", 5222)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** An account as the app holds it after signing in. */
    public static final class Account {
        public String maskingId;
        public String jid;
        public String xmppPassword;
        public String pin;
        public String tenantToken;
        public String centralToken;
    }

    /**
     * Makes an account through the endpoints the app's sign-in calls: a masking id
     * (requestServerHost), the public keys with the block pin (uploadPublicKeys; the keys given as
     * "modulus", "exponent" pairs for sets 1..3), then the tokens and XMPP password (requestToken).
     */
    public static Account newAccount(ApiServer api, String pin, String... keys) throws Exception {
        Account account = new Account();
        account.pin = pin;
        account.maskingId = post(api, "v1/serverhost", "HOST", "localhost").getString("MASKINGID");
        account.jid = "k" + account.maskingId.toLowerCase(java.util.Locale.ROOT);
        String[] names = {"PUB1_N", "PUB1_E", "PUB2_N", "PUB2_E", "PUB3_N", "PUB3_E"};
        String[] form = new String[6 + 2 * names.length];
        form[0] = "MASKINGID";
        form[1] = account.maskingId;
        form[2] = "JID";
        form[3] = account.jid;
        form[4] = "PASSWORD";
        form[5] = pin;
        for (int i = 0; i < names.length; i++) {
            form[6 + 2 * i] = names[i];
            form[7 + 2 * i] = i < keys.length ? keys[i] : names[i].toLowerCase(java.util.Locale.ROOT);
        }
        post(api, "v1/uIBjoIry", form);
        JSONObject info = post(api, "v1/szIpG", "MASKINGID", account.maskingId, "PASSWORD", pin,
                "XMPPPSWFLAG", "0").getJSONObject("ACCOUNT");
        account.jid = info.getString("JID");
        account.xmppPassword = info.getString("XMPP_PASSWORD");
        account.tenantToken = info.getString("TENANTTOKEN");
        account.centralToken = info.getString("CENTRALTOKEN");
        return account;
    }

    /**
     * Stores the account in the app as sign-in leaves it: the activation status given (its state
     * and dates set by the caller) with the account's masking id and id, the device ids and tokens.
     */
    public static AccountStatus storeSignIn(Account account, AccountStatus status) {
        status.setMaskingId(account.maskingId);
        status.setAccountId(account.jid);
        AppPreferences.initInstance(RuntimeEnvironment.getApplication()).setActivationStatus(status.toJson());
        AppSettings.loadActivation(status);
        AppSettings.setDeviceUuid("imei");
        AppSettings.setServerUrl("imsi");
        TokenHolder.getInstance().setToken(account.centralToken, account.tenantToken);
        return status;
    }

    /** The log requests (feedback, install and register logs) the stand-in took, each with its path. */
    public static java.util.List<java.util.Map<String, String>> logs(ApiServer api) {
        return api.store.logs;
    }

    /** How many media files the stand-in holds (uploaded by any account). */
    public static int mediaCount(ApiServer api) {
        return api.store.media.size();
    }

    /** A file put in the stand-in's media store as a peer's device uploads it; its download URL. */
    public static String putMedia(ApiServer api, String fileName, byte[] data) {
        ApiStore.Media item = new ApiStore.Media();
        item.data = data;
        item.mimeType = "application/octet-stream";
        item.fileName = fileName;
        String id = "peer" + api.store.media.size();
        api.store.media.put(id, item);
        return api.store.baseUrl + ApiStore.MEDIA_PATH + id + "/" + fileName;
    }

    /** Posts a form (name, value, name, value...) to the stand-in and reads the JSON reply. */
    public static JSONObject post(ApiServer api, String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(form[i], "UTF-8")).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + api.port() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                reply.write(buffer, 0, n);
            }
        }
        return new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8));
    }
}
