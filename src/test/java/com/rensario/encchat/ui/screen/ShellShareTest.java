/*
 * One Robolectric test: a SplashScreen started with an ACTION_SEND text/plain intent must leave
 * the shared text in AppPreferences.
 */
package com.rensario.encchat.ui.screen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ShellTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Text another app shares with the app (ACTION_SEND, text/plain) is kept for the chat the user
 * picks next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellShareTest {

    @Test
    public void sharedTextIsKeptForAChat() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at 8")
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, share).setup();

        assertEquals("see you at 8", AppPreferences.initInstance(RuntimeEnvironment.getApplication()).getTextShared());
        // The splash is destroyed after the check so it does not stay alive once the test ends.
        splash.destroy();
    }
}
