package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.settings.SettingsCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The passcode lock screen: setting, confirming and checking a passcode. */
@RunWith(RobolectricTestRunner.class)
public class ScreensPasscodeTest {

    private PinBlockSettingsScreen open(String authen, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinBlockSettingsScreen.class)
                .putExtra(PinBlockSettingsScreen.EXTRA_AUTHEN, authen);
        if (password != null) {
            intent.putExtra(PinBlockSettingsScreen.EXTRA_PASSWORD, password);
        }
        return Robolectric.buildActivity(PinBlockSettingsScreen.class, intent).setup().get();
    }

    private void enter(PinBlockSettingsScreen screen, String passcode) {
        ((EditText) screen.findViewById(R.id.edittext_passcode)).setText(passcode);
        ((Button) screen.findViewById(R.id.button_submit)).performClick();
    }

    @Test
    public void newPasscodeIsConfirmedThenSaved() throws Exception {
        String hash = CryptoUtils.sha256Base64("123456");
        PinBlockSettingsScreen newScreen = open("NEW_PASSWORD", null);
        enter(newScreen, "123456");
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("CONFIRM_PASSWORD", confirm.getStringExtra(PinBlockSettingsScreen.EXTRA_AUTHEN));
        assertEquals(hash, confirm.getStringExtra(PinBlockSettingsScreen.EXTRA_PASSWORD));

        PinBlockSettingsScreen confirmScreen = Robolectric.buildActivity(PinBlockSettingsScreen.class, confirm).setup().get();
        enter(confirmScreen, "123456");
        assertTrue(confirmScreen.isFinishing());
        for (int i = 0; i < 100 && !hash.equals(SettingsCache.getCachedString()); i++) {
            Thread.sleep(20);
        }
        assertEquals(hash, SettingsCache.getCachedString());
    }

    @Test
    public void confirmationThatDiffersIsRefused() {
        PinBlockSettingsScreen confirmScreen = open("CONFIRM_PASSWORD", CryptoUtils.sha256Base64("123456"));
        enter(confirmScreen, "654321");
        assertFalse(confirmScreen.isFinishing());
    }

    @Test
    public void wrongPasscodeDoesNotUnlock() {
        SettingsCache.setCachedString(CryptoUtils.sha256Base64("123456"));
        PinBlockSettingsScreen lock = open("SCREEN_LOCK", null);
        enter(lock, "999999");
        assertFalse(lock.isFinishing());
        assertEquals("", ((EditText) lock.findViewById(R.id.edittext_passcode)).getText().toString());

        enter(lock, "123456");
        assertTrue(lock.isFinishing());
    }
}
