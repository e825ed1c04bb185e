package enc.dallas.kryptonemail.fragment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.settings.AppSettings;

import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailLoader;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.ServerConfig;

import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiServer;
import stubs.api.Backend;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Security;
import java.util.concurrent.Callable;

/**
 * Test helper of the mail tests: GreenMail in this process (SMTP, IMAPS and POP3S on localhost,
 * its own certificate trusted by the mail client), the app signed in with an empty mail store,
 * a stored account, and waits for the app's background work.
 */
final class EmailMailServer {

    static final String ADDRESS = "bob@localhost.test";

    private static ApiServer api;
    static final String PASSWORD = "secret";

    final GreenMail greenMail;
    final DatabaseHelper database;

    EmailMailServer() {
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
        // The "BC" provider Android registers, which the app asks for by name for contacts' public keys.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        // Free ports, so runs on one machine don't collide.
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[]{ServerSetupTest.SMTP, ServerSetupTest.IMAPS, ServerSetupTest.POP3S}));
        greenMail.start();
        greenMail.setUser(ADDRESS, ADDRESS, PASSWORD);
        // The mail store, its settings and the loader are process-wide singletons: each test
        // starts without accounts and messages.
        database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        database.clearAllTables();
        AccountPrefs.getInstance(RuntimeEnvironment.getApplication()).clear();
        EmailLoader.getInstance(RuntimeEnvironment.getApplication()).release();
        signIn("MASK00001", "kmask00001@localhost");
    }

    /**
     * The API stand-in, started once: the app reads its API hosts once per process, so every mail
     * test class starts it before the application object exists.
     */
    static synchronized ApiServer api() {
        if (api == null) {
            api = Backend.startApi();
        }
        return api;
    }

    /**
     * Waits for the app's background mail work (loader, body downloads, account checks) to end,
     * so none of it runs on into the next test, then stops the server.
     */
    void stop() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && mailWorkRuns()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        greenMail.stop();
    }

    private static boolean mailWorkRuns() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("enc.dallas.kryptonemail.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The state the app keeps after signing in: its masking id and JID (the account status) and
     * its own key set.
     */
    static void signIn(String maskingId, String jid) {
        AccountStatus status = new AccountStatus();
        status.setMaskingId(maskingId);
        status.setAccountId(jid);
        com.rensario.encchat.app.AppPreferences.initInstance(RuntimeEnvironment.getApplication()).setActivationStatus(status.toJson());
        AppSettings.loadActivation(status);
        KeyManager keys = new KeyManager(RuntimeEnvironment.getApplication());
        if (!keys.hasStoredKeys()) {
            keys.saveRsaKeySet(keys.generateKeys());
        }
    }

    int smtpPort() {
        return greenMail.getSmtp().getPort();
    }

    int imapsPort() {
        return greenMail.getImaps().getPort();
    }

    int pop3sPort() {
        return greenMail.getPop3s().getPort();
    }

    /** The IMAP account as setup stores it (incoming IMAPS, outgoing SMTP, both on localhost). */
    void storeImapAccount() {
        storeImapAccount(ADDRESS);
    }

    /** The IMAP account of another mailbox on this server (made with the same password). */
    void storeImapAccount(String address) {
        greenMail.setUser(address, address, PASSWORD);
        int id = database.insertAccount(new AccountConfig(address, address, PASSWORD, "", 7, true, "IMAP"));
        database.insertServer(id, new ServerConfig(address, PASSWORD, "localhost", String.valueOf(smtpPort()),
                "NONE", false, address, PASSWORD, "localhost", String.valueOf(imapsPort()), true, "SSL_TLS",
                true, false, "", "imaps"));
        AccountPrefs prefs = AccountPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLogin(address);
        prefs.setCurrentAccountId(id);
    }

    /** The POP3 account as setup stores it (incoming POP3S, outgoing SMTP, both on localhost). */
    void storePopAccount() {
        int id = database.insertAccount(new AccountConfig(ADDRESS, ADDRESS, PASSWORD, "", 7, true, "POP3"));
        database.insertServer(id, new ServerConfig(ADDRESS, PASSWORD, "localhost", String.valueOf(smtpPort()),
                "NONE", false, ADDRESS, PASSWORD, "localhost", String.valueOf(pop3sPort()), true, "SSL_TLS",
                true, false, "", "pop3s"));
        AccountPrefs prefs = AccountPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setLogin(ADDRESS);
        prefs.setCurrentAccountId(id);
    }

    void deliver(String from, String subject, String body) {
        GreenMailUtil.sendTextEmail(ADDRESS, from, subject, body, greenMail.getSmtp().getServerSetup());
    }

    /** Fetches the server's mail with the app's loader; the id of the only inbox message. */
    int fetchOneMessage() throws Exception {
        return fetchOneMessage(ADDRESS);
    }

    int fetchOneMessage(String address) throws Exception {
        EmailLoader.getInstance(RuntimeEnvironment.getApplication()).load(address, 2);
        waitFor(() -> database.getFolderMessages(database.getLastAccountId(), "Inbox").size() == 1);
        return database.getFolderMessages(database.getLastAccountId(), "Inbox").get(0).getMessageNumber();
    }

    /** Runs the main looper until the condition holds, for at most 60 seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Whether the latest dialog shows the text. */
    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
