/*
 * Writes an account status JSON, two preferences and a token pair, drops in-memory copies with
 * AppSettings.clearAll() and ActivationUtility.resetOfflineCache(), then reads everything back
 * through a newly initialised AppPreferences. The assertions show the field mapping: MASKINGID
 * becomes both the masking id and the activation key, JID the activation secret, JID_PASSWORD the
 * session password. Last, checkOfflineStatus must still report OK from the stored status.
 */
package com.rensario.encchat.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensario.encchat.settings.AppSettings;

import auth.token.TokenHolder;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationStatus;
import enc.dallas.krypto.activation.ActivationUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.api.BackendTestBase;

/**
 * The stored account status ("ActivationStatus" in AppPreferences), the tokens and the other
 * preferences survive dropping every in-memory copy, as on a restart, and the licence check still
 * reads the stored status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class DataAccountStateTest extends BackendTestBase {
    @Test
    public void accountAndPreferencesSurviveARestart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // STATUS is "3" and each subscription date sits under a nested "date" key, as
        // AccountStatus reads it.
        JSONObject account = new JSONObject()
                .put("MASKINGID", "MASK0001")
                .put("JID", "kmask0001")
                .put("JID_PASSWORD", "xmpp-secret")
                .put("STATUS", "3")
                .put("SUB_START_DATE", new JSONObject().put("date", "2026-01-01 00:00:00"))
                .put("SUB_END_DATE", new JSONObject().put("date", "2027-01-01 00:00:00"));
        AppPreferences prefs = AppPreferences.initInstance(context);
        prefs.setActivationStatus(new AccountStatus(account).toJson());
        prefs.setBlockPinSatay("1234");
        prefs.setTimeSelfDestruct("30");
        // The first argument comes back as the central token and the second as the tenant.
        TokenHolder.getInstance().setToken("central-1", "tenant-1");

        // what a restart drops: the cached settings, tokens and offline state
        AppSettings.clearAll();
        ActivationUtility.resetOfflineCache();
        // Initialised again after the caches are dropped, so its values must come from storage.
        AppPreferences restarted = AppPreferences.initInstance(context);

        assertEquals("MASK0001", AccountStatus.loadFromPreferences(context).getMaskingId());
        assertEquals("MASK0001", AppSettings.getActivationKey());
        assertEquals("kmask0001", AppSettings.getActivationSecret());
        assertEquals("xmpp-secret", restarted.getSessionPassword());
        assertEquals("1234", restarted.getBlockPinSatay());
        assertEquals("30", restarted.getTimeSelfDestruct());
        // The tokens must come back although clearAll dropped the in-memory settings.
        assertEquals("tenant-1", TokenHolder.getInstance().getTenant());
        assertEquals("central-1", TokenHolder.getInstance().getCentralToken());
        assertEquals(ActivationStatus.OK, new ActivationUtility(context).checkOfflineStatus());
    }
}
