package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.settings.AppSettings;

import auth.token.TokenHolder;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ServerApi calls reach the local API stand-in (krypto.server) and their JSON replies are read:
 * a stale token is renewed and the call retried; no reply at all reads as maintenance (-2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class DataServerApiTest {

    private static ApiServer api;

    @BeforeClass
    public static void startApi() {
        api = Backend.startApi();
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Test
    public void staleTokenIsRenewedAndTheCallRetried() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.Account account = Backend.newAccount(api, "1234");
        AppPreferences prefs = AppPreferences.initInstance(context);
        prefs.setActivationStatus(new AccountStatus(new JSONObject()
                .put("MASKINGID", account.maskingId).put("JID", account.jid).put("STATUS", "3")
                .put("SUB_START_DATE", new JSONObject().put("date", "2026-01-01 00:00:00"))
                .put("SUB_END_DATE", new JSONObject().put("date", "2027-01-01 00:00:00"))).toJson());
        prefs.setBlockPinSatay(account.pin);
        AppSettings.clearAll();
        // the device ids sign-up keeps with the device keys
        AppSettings.setDeviceUuid("device-uuid");
        AppSettings.setServerUrl("device-imsi");
        TokenHolder.getInstance().setToken("stale", "stale");

        JsonResultHandler reply = new JsonResultHandler(ServerApi.updateBlockedList("", "GET"));

        assertFalse(reply.hasError());
        assertEquals(account.tenantToken, TokenHolder.getInstance().getTenant());
    }

    @Test
    public void tokenErrorsAreRetriedAndNoReplyIsMaintenance() {
        assertTrue(new JsonResultHandler("{\"STATUS_CODE\":\"9031\"}").isRetryable());
        assertTrue(new JsonResultHandler("{\"STATUS_CODE\":\"9032\"}").isRetryable());
        assertFalse(new JsonResultHandler("{\"STATUS_CODE\":\"2003\"}").isRetryable());

        JsonResultHandler down = new JsonResultHandler(new CustomHttpClient()
                .postSatayApi("http://127.0.0.1:1/v1/none", new java.util.ArrayList<org.apache.http.NameValuePair>()));
        assertEquals(JsonResultHandler.STATUS_MAINTENANCE, down.getStatusCode());
        assertTrue(down.hasError());
    }
}
