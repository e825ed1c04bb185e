/*
 * Signs in a fresh account and calls five licence endpoints in turn: free trial, activation code,
 * purchase verification, subscription verification and app config. Each reply must be refused.
 */
package com.rensario.encchat.util;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.Backend;

/** Free trial, activation code, purchase, subscription and the account status are refused. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendLicenceTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    /**
     * A refusal must be an error reply whose status is not maintenance. A call that got no reply
     * at all reads as maintenance, so a server that cannot be reached does not pass as a refusal
     * here.
     */
    private static void refused(String reply) {
        JsonResultHandler handler = new JsonResultHandler(reply);
        assertTrue(handler.hasError());
        assertNotEquals(JsonResultHandler.STATUS_MAINTENANCE, handler.getStatusCode());
    }

    @Test
    public void licenceEndpointsRefuse() throws Exception {
        BackendSignIn.signIn(Backend.newAccount(BackendSignIn.api(), "111111"));
        refused(ServerApi.requestFreeTrial(BackendSignIn.context(), "push-id"));
        refused(ServerApi.requestKryptoCode("CODE-1234"));
        refused(ServerApi.verifyPurchase(BackendSignIn.context(), "order", "com.rensario.encchat.app", "1", "token", "subscription.12months"));
        refused(ServerApi.verifySubscription(BackendSignIn.context(), "2", "order", "com.rensario.encchat.app", "subscription.12months", "1", "token", "1"));
        refused(ServerApi.requestAppConfig(BackendSignIn.context(), "0"));
    }
}
