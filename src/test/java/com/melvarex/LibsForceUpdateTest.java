/*
 * Runs the offline start check with the running version at 1.0 and a stored account whose force
 * version is set. The helper clears VersionStorage, saves an AccountStatus with status "2" and the
 * given force version as JSON in AppPreferences, then calls checkOfflineStatus. A force version
 * above the running one is expected to give FORCE_UPDATE, and an equal one is expected to give OK.
 */
package com.melvarex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;

import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationStatus;
import enc.dallas.krypto.activation.ActivationUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stored account's force version against the running version (1.0), as the start check reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class LibsForceUpdateTest {

    private ActivationStatus startCheckWithForceVersion(String forceVersion) {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared first so that version data cached by an earlier test cannot change the result.
        new VersionStorage().clear(context);
        AccountStatus stored = new AccountStatus();
        stored.setStatus("2");
        stored.setForceVersion(forceVersion);
        AppPreferences.initInstance(context).setActivationStatus(stored.toJson());
        return new ActivationUtility(context).checkOfflineStatus();
    }

    @Test
    public void newerForceVersionStopsTheAppForAnUpdate() {
        assertEquals(ActivationStatus.FORCE_UPDATE, startCheckWithForceVersion("2.0"));
    }

    @Test
    public void reachedForceVersionLetsTheAccountStatusDecide() {
        assertEquals(ActivationStatus.OK, startCheckWithForceVersion("1.0"));
    }
}
