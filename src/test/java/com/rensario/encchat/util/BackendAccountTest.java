package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up against the backend: a masking id, the public keys with the block pin, then the tokens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendAccountTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    private void signUp(String pin) throws Exception {
        BackendSignIn.api();
        String maskingId = new JSONObject(ServerApi.requestServerHost()).getString("MASKINGID");
        AccountStatus status = new AccountStatus();
        status.setMaskingId(maskingId);
        AppPreferences preferences = AppPreferences.initInstance(BackendSignIn.context());
        preferences.setActivationStatus(status.toJson());
        preferences.setBlockPinSatay(pin);
        // requestToken reads the pin through a new AppPreferences, uploadPublicKeys through the shared one
        new AppPreferences(BackendSignIn.context()).setBlockPinSatay(pin);
        AppSettings.loadActivation(status);
        RsaKeySet keys = new KeyManager(BackendSignIn.context()).generateKeys();
        assertEquals("1", new JSONObject(ServerApi.uploadPublicKeys(keys)).getString("KEY_VERSION"));
    }

    @Test
    public void tokenAndXmppAccountGoWithTheMaskingId() throws Exception {
        signUp("123456");
        JSONObject account = new JSONObject(ServerApi.requestToken(BackendSignIn.context())).getJSONObject("ACCOUNT");
        assertEquals(AppSettings.getActivationKey(), account.getString("MASKINGID"));
        assertFalse(account.getString("TENANTTOKEN").isEmpty());
        assertFalse(account.getString("XMPP_PASSWORD").isEmpty());
    }

    @Test
    public void anotherPinGetsNoToken() throws Exception {
        signUp("123456");
        new AppPreferences(BackendSignIn.context()).setBlockPinSatay("654321");
        assertTrue(new JsonResultHandler(ServerApi.requestToken(BackendSignIn.context())).hasError());
    }

    /** A stale token is refused as retryable; the app fetches new tokens and the call goes through. */
    @Test
    public void staleTokenIsRenewed() throws Exception {
        stubs.api.Backend.Account me = BackendSignIn.signIn(stubs.api.Backend.newAccount(BackendSignIn.api(), "123456"));
        auth.token.TokenHolder.getInstance().setToken("stale", "stale");
        assertFalse(new JsonResultHandler(ServerApi.requestByType("ALL")).hasError());
        assertEquals(me.tenantToken, auth.token.TokenHolder.getInstance().getTenant());
    }
}
