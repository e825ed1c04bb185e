package com.rensario.encchat.app.connection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.settings.SettingsCache;
import auth.token.TokenHolder;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Test helper of the chat tests: one API stand-in and the XMPP server, the app signed in as an account. */
public final class ChatSignIn {
    private static ApiServer api;

    private ChatSignIn() {
    }

    /** The stand-in, started once (the app reads its API hosts once per process), and prosody. */
    public static synchronized ApiServer api() throws Exception {
        if (api == null) {
            Backend.ensureXmpp();
            trustXmppCertificate();
            api = Backend.startApi();
        }
        return api;
    }

    /**
     * The app's XMPP connection requires TLS: this JVM trusts the JDK's CA certificates and the
     * self-signed certificate stubs/xmpp/prosody.sh made for localhost.
     */
    private static void trustXmppCertificate() throws Exception {
        String dir = System.getenv("KRYPTO_PROSODY_DIR");
        if (dir == null) {
            String tmp = System.getenv("TMPDIR");
            dir = (tmp != null ? tmp : "/tmp") + "/krypto-prosody";
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            trust.load(in, "changeit".toCharArray());
        }
        try (InputStream in = new FileInputStream(new File(dir, "localhost.crt"))) {
            trust.setCertificateEntry("krypto-xmpp", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        File file = File.createTempFile("krypto-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trust.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * Stores the account as sign-in leaves it: the account status (JID, XMPP password, masking id)
     * and the tokens; the app is in the foreground (OfflineManager.onActivityStart).
     */
    public static void signIn(Backend.Account me) {
        AccountStatus status = new AccountStatus();
        status.setAccountId(me.jid);
        status.setMaskingId(me.maskingId);
        status.setJidPassword(me.xmppPassword);
        AppPreferences.initInstance(KryptoApplication.getInstance()).setActivationStatus(status.toJson());
        AppSettings.loadActivation(status);
        TokenHolder.getInstance().setToken(me.centralToken, me.tenantToken);
        SettingsCache.setOptionFlag(false);
    }

    /**
     * Runs the main looper until done holds, at most 30 s; the app's clock moves with real time, so
     * the app's delayed tasks (reconnects, resends) come due.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the connection's queue has run what it holds: after a login that is the rest of
     * onAuthenticated (the refresh of the stored groups, the resends), which runs after ONLINE.
     */
    public static void awaitConnectionQueue(ConnectionManager manager) throws Exception {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        manager.connectionQueue.post(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }
}
