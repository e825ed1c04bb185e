package com.rensario.encchat.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.SettingsCache;

/**
 * A push that the GCM stand-in delivers to GCMIntentService reaches the message dispatcher, which
 * takes the sender and message id out of its content (an activated user with a passcode; the
 * state is seeded here).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellPushTest {

    @Test
    public void pushReachesTheMessageDispatcher() throws Exception {
        AppPreferences.initInstance(RuntimeEnvironment.getApplication()).setActivationStatus(
                "{\"account_id\":\"41\",\"masking_id\":\"77001234\",\"status\":\"2\",\"actual_status\":\"2\"}");
        SettingsPreference.getInstance(RuntimeEnvironment.getApplication()).setPasscode(true);
        SettingsCache.setPinEnabled(true);
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);

        service.onStartCommand(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("content",
                "{\"FROM_JID\":\"alice@localhost\",\"MESSAGE_ID\":\"m1\",\"TO_JID\":\"bob@localhost\","
                        + "\"MESSAGE_TYPE\":\"text\",\"STAMP\":\"1\",\"MESSAGE\":\"hi\",\"FROM_JNAME\":\"Alice\"}"), 0, 1);

        for (int i = 0; i < 50 && service.messageId == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("alice@localhost", service.fromJid);
        assertEquals("m1", service.messageId);
    }
}
