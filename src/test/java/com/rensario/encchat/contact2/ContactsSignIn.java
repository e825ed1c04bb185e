package com.rensario.encchat.contact2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import auth.token.TokenHolder;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.util.concurrent.Callable;

/** Test helper of the contacts tests: one API stand-in for the run, the app signed in as an account. */
public final class ContactsSignIn {
    private static ApiServer api;

    private ContactsSignIn() {
    }

    /** The run's stand-in, held for a test class (ApiServer.start(0) shares the running one). */
    public static synchronized ApiServer api() {
        if (api == null) {
            // The app takes its API host from krypto.server once per process; an earlier test may
            // have cleared the setting since, so it is set again to where the app calls before the
            // run's stand-in is started (or joined, when one runs).
            try {
                if (System.getProperty("krypto.server") == null) {
                    try (ServerSocket free = new ServerSocket(0)) {
                        System.setProperty("krypto.server", "localhost:" + free.getLocalPort());
                    }
                }
                System.setProperty("krypto.server", "localhost:" + new URL(AppConfig.BASE_URL).getPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            api = ApiServer.start(0);
        }
        return api;
    }

    /** Lets go of the stand-in after a test class (it stops when no test class holds it). */
    public static synchronized void stop() {
        if (api != null) {
            api.stop();
            api = null;
        }
    }

    /** A new account, stored in the app as sign-in leaves it (masking id, tokens in the account status and the token holder). */
    public static Backend.Account signIn() throws Exception {
        Backend.Account me = Backend.newAccount(api(), "111111");
        AccountStatus status = new AccountStatus();
        status.setMaskingId(me.maskingId);
        // Activation also leaves the account id (the secret that marks this account's own key;
        // the key lookup for a peer compares against it).
        status.setAccountId("account-" + me.maskingId);
        status.setToken(me.tenantToken);
        status.setCentralToken(me.centralToken);
        AppPreferences.initInstance(KryptoApplication.getInstance()).setActivationStatus(status.toJson());
        AppSettings.loadActivation(status);
        AppSettings.setDeviceUuid("imei");
        AppSettings.setServerUrl("imsi");
        TokenHolder.getInstance().setToken(me.centralToken, me.tenantToken);
        return me;
    }

    /**
     * Makes the two accounts friends as the server and the app hold it after an approved request
     * (friend asked, me approved), and loads the friend list as the app does after sign-in.
     */
    public static void befriend(Backend.Account me, Backend.Account friend) throws Exception {
        Backend.post(api(), "v1/pdiheXrWRV", "TOKEN", friend.centralToken, "MASKINGID", friend.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", me.maskingId);
        Backend.post(api(), "v1/LbvYbrSEY9", "TOKEN", me.centralToken, "MASKINGID", me.maskingId,
                "SENDERMASKINGID", friend.maskingId, "RESPONSE", "APPROVED");
        new com.rensario.friend.exchange.HttpIdentityExchangeHelper().setupFriendList();
    }

    /** Another account, with real public keys (friends' keys are fetched when a request is approved). */
    public static Backend.Account newFriend() throws Exception {
        String[] keys = new String[6];
        for (int i = 0; i < 3; i++) {
            RsaKeys pair = CryptoUtils.generateRsaKeyPair();
            keys[2 * i] = pair.getPublicModulusBase64();
            keys[2 * i + 1] = pair.getPublicExponentBase64();
        }
        return Backend.newAccount(api(), "222222", keys);
    }

    /** Runs the main looper until done holds (background tasks post their results there), at most 15 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
