package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensario.encchat.app.KryptoApplication;

import auth.token.TokenHolder;
import stubs.api.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ServerApi calls reach the local API stand-in (krypto.server) and their JSON replies are read:
 * a stale token is renewed and the call retried; no reply at all reads as maintenance (-2).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class DataServerApiTest {

    /** The app reads its hosts once per process: they point at the stand-in before it starts. */
    @BeforeClass
    public static void startApi() {
        BackendSignIn.api();
    }

    @Test
    public void staleTokenIsRenewedAndTheCallRetried() throws Exception {
        Backend.Account account = BackendSignIn.signIn(Backend.newAccount(BackendSignIn.api(), "1234"));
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
