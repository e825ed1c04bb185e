/*
 * Signs in an account, asks for a one-time code for country code 60 and number 123456789, and
 * reads the code and its message id from the reply. Verifying against the joined number
 * 60123456789 must fail with a wrong code, succeed once with the right one, and fail when that
 * code is reused.
 */
package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.Backend;

/** A one-time code asked for a number verifies that number once; another code does not. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendPhoneTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    @Test
    public void oneTimeCodeVerifiesTheNumber() throws Exception {
        BackendSignIn.signIn(Backend.newAccount(BackendSignIn.api(), "111111"));
        JsonResultHandler sent = new JsonResultHandler(ServerApi.requestCountryLogin("60", "123456789", BackendSignIn.context()));
        String code = sent.getString("MESSAGE", "");
        String messageId = sent.getString("MESSAGE_ID", "");
        // Picks a guess that cannot equal the real code: 1111 when the code is 0000, otherwise
        // 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";

        assertEquals(6002, new JsonResultHandler(ServerApi.requestOtpVerify(messageId, "60123456789", wrong)).getStatusCode());
        assertEquals(0, new JsonResultHandler(ServerApi.requestOtpVerify(messageId, "60123456789", code)).getStatusCode());
        assertEquals(6002, new JsonResultHandler(ServerApi.requestOtpVerify(messageId, "60123456789", code)).getStatusCode());
    }
}
