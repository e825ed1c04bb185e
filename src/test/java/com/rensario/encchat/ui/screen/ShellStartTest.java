/*
 * Robolectric tests of the launcher path through SplashScreen under the test application. A new
 * install must start the chat service and then sign-up. A user made registered by registered must
 * reach MainActivity, also when a second quick launch finishes itself. The splash controller is a
 * field so the @After hook can destroy it, and the settings cache is cleared before each test so
 * seeded values from earlier tests are not reused.
 */
package com.rensario.encchat.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.ShellTestApplication;
import com.rensario.encchat.celcom.CelcomSignUpActivity;

import app.settings.SettingsCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/**
 * The app starts as Android starts it: KryptoApplication, then the launcher SplashScreen, which
 * starts the chat service and sends a new install to sign-up and a registered user (the licence state seeded here) to the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellStartTest {
    /**
     * Every test must assign this, since closeSplash destroys it unconditionally.
     */
    private ActivityController<SplashScreen> splash;

    @Before
    public void readSettingsAgain() {
        // Clears cached settings so each test reads them again instead of keeping values seeded by
        // an earlier test.
        SettingsCache.clearCache();
    }

    @After
    public void closeSplash() {
        // A splash that is not destroyed counts as a running second instance for the next start.
        splash.destroy();
    }

    private static Intent launcher() {
        // Launcher action and category, aimed at SplashScreen, as Android starts the app from the
        // home screen.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
    }

    @Test
    public void newInstallOpensSignUp() {
        // The configured ShellTestApplication must still be a KryptoApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof KryptoApplication);
        splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup();

        // On a new install the chat service is started before the move to sign-up.
        assertEquals(ChatService.class.getName(), shadowOf(splash.get()).getNextStartedService().getComponent().getClassName());
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(CelcomSignUpActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void registered() {
        AppPreferences prefs = AppPreferences.initInstance(RuntimeEnvironment.getApplication());
        // Marks first run done, stores an activation status JSON, flags registration successful
        // and caches a passcode string.
        prefs.markFirstRunDone();
        prefs.setActivationStatus("{\"account_id\":\"41\",\"masking_id\":\"77001234\",\"status\":\"2\","
                + "\"actual_status\":\"2\",\"transactionMethodID\":\"1\",\"sub_end_date\":\"2099-01-01\"}");
        new SettingsPreference(RuntimeEnvironment.getApplication()).setRegisterSuccessful(true);
        SettingsCache.setCachedString("passcode-hash");
    }

    @Test
    public void registeredUserReachesMainScreen() {
        registered();

        splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        // Advances the main looper by one second so work the splash posts for later runs before
        // the started activity is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A second launch, quick enough to count as a duplicate, does not stop the first one. */
    @Test
    public void registeredUserLaunchingTwiceReachesMainScreen() {
        registered();
        splash = Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        ActivityController<SplashScreen> second = Robolectric.buildActivity(SplashScreen.class, launcher()).setup();
        // The second splash, launched right after the first, finishes itself at once.
        assertTrue(second.get().isFinishing());
        // It is destroyed before idling so only the first splash goes on to start the main screen.
        second.destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
