package com.rensario.encchat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.ShellTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.settings.SettingsCache;

/**
 * The login screen in its set-passcode mode: a passcode typed twice the same is stored (as its
 * digest) and closes the screen; two different ones are refused and cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellPasscodeTest {

    @Test
    public void passcodeIsSetOnlyWhenConfirmed() {
        Intent setPasscode = new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class).putExtra("SET_PASSWORD", true);
        UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class, setPasscode).setup().get();
        EditText first = (EditText) screen.findViewById(R.id.edtMaskingId);
        EditText second = (EditText) screen.findViewById(R.id.edtPassword);

        first.setText("123456");
        second.setText("654321");
        assertTrue(screen.loginButton.isEnabled());
        // Taps within a second of the last one are ignored; the emulated clock starts near zero.
        screen.loginTimestamp = -2000;
        screen.loginButton.performClick();
        assertFalse(screen.isFinishing());
        assertEquals("", first.getText().toString());

        first.setText("123456");
        second.setText("123456");
        screen.loginTimestamp = -2000;
        screen.loginButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(CryptoUtils.sha256Base64("123456"), SettingsCache.getCachedString());
    }
}
