/*
 * Tests OfflineManager's handling of the app leaving and returning, under Robolectric. The first
 * test resets the singleton and its process-wide flags, then pairs onActivityEnd with
 * onActivityStart twice. An immediate return starts nothing, but a return with the end time pushed
 * a minute back starts PinBlockSettingsScreen with AUTHEN set to SCREEN_LOCK. The second test
 * checks that pausing and resuming GlobalNotifyActivity leaves the manager reporting an activity
 * as started.
 */
package com.rensario.encchat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import app.settings.SettingsCache;
import com.rensario.encchat.utils.GlobalNotifyActivity;

/**
 * Coming back to the app soon after leaving it goes on; coming back after the lock time asks for
 * the passcode.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellOfflineLockTest {

    @Test
    public void reopeningAfterTheLockTimeAsksForThePasscode() throws Exception {
        // The manager is a process-wide singleton: drop the one an earlier test's app made.
        java.lang.reflect.Field instance = OfflineManager.class.getDeclaredField("instance");
        // The field is not public, so reflection opens it. Setting it to null on a null target
        // makes the next getInstance build a new manager.
        instance.setAccessible(true);
        instance.set(null, null);
        SettingsCache.setCachedString("passcode-hash");
        OfflineManager manager = OfflineManager.getInstance(RuntimeEnvironment.getApplication());
        // Not opened from the launcher and nothing pending (the flags are process-wide).
        manager.setOfflineDisabled(false);
        manager.setSuppressAlarm(false);
        manager.setPendingLock(false);
        manager.setPendingAuth(false);
        OfflineManager.resetDelay();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        manager.onActivityEnd();
        manager.onActivityStart();
        ShadowLooper.idleMainLooper();
        assertNull(app.getNextStartedActivity());

        manager.onActivityEnd();
        // Backdating the last end by 60 000 ms opens a one-minute gap, while the return just above
        // had almost none. Only this second start launches the lock screen.
        manager.setLastEndTime(System.currentTimeMillis() - 60 * 1000);
        manager.onActivityStart();
        ShadowLooper.idleMainLooper();
        Intent lock = app.getNextStartedActivity();
        assertEquals("com.rensario.encchat.ui.screen.PinBlockSettingsScreen", lock.getComponent().getClassName());
        assertEquals("SCREEN_LOCK", lock.getStringExtra("AUTHEN"));
    }

    @Test
    public void aNoticeScreenShownAgainCountsAsOpen() throws Exception {
        java.lang.reflect.Field instance = OfflineManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        // The manager is fresh here, so isActivityStarted reflects only this pause and resume.
        Robolectric.buildActivity(GlobalNotifyActivity.class).setup().pause().resume();
        assertTrue(OfflineManager.getInstance(RuntimeEnvironment.getApplication()).isActivityStarted());
    }
}
