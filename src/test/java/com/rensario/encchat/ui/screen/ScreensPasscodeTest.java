/*
 * Robolectric tests of PinBlockSettingsScreen, whose mode comes from the EXTRA_AUTHEN string. Each
 * flow is driven as a user walks it: the screen is either opened directly with a mode and an
 * optional expected hash, or reached by clicking an entry of SettingsFragment. Each later screen
 * is built from the intent the previous one started. The stored passcode is a SHA-256 Base64 hash
 * held in SettingsCache; tests seed it before a flow and poll it afterwards, because it can be
 * saved after the confirming screen has already finished.
 */
package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.view.View;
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

import com.encchat.LabsActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.main.SettingsFragment;

import static com.rensario.encchat.celcom.LicenceSignUpTest.assertDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The passcode lock screen: setting, confirming, changing, removing and checking a passcode. */
@RunWith(RobolectricTestRunner.class)
public class ScreensPasscodeTest {

    /**
     * EXTRA_PASSWORD is added only when it is non-null. The lock, change and remove modes check
     * against the cached hash, while CONFIRM_PASSWORD is given the hash of the first entry.
     */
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
        // Fails before the click if the submit button is not drawn with the OK label.
        assertDrawn(screen.findViewById(R.id.button_submit), R.string.ok);
        ((Button) screen.findViewById(R.id.button_submit)).performClick();
    }

    /** Clicks a passcode entry of the settings screen and returns the screen it starts. */
    private PinBlockSettingsScreen fromSettings(int entry) {
        LabsActivity host = Robolectric.buildActivity(LabsActivity.class).setup().get();
        // Commits the settings fragment and runs the commit at once, so the entry view exists when
        // findViewById looks it up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment(), "settings").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.findViewById(entry).performClick();
        return next();
    }

    private PinBlockSettingsScreen next() {
        // Reads from the application's shadow so it picks up the intent whichever activity started
        // it: the settings host or the previous passcode screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PinBlockSettingsScreen.class, intent).setup().get();
    }

    @Test
    public void changeAsksOldPasscodeThenConfirmsNewOne() throws Exception {
        // Seeds the old passcode, whose hash the change screen checks first.
        SettingsCache.setCachedString(CryptoUtils.sha256Base64("123456"));
        String hash = CryptoUtils.sha256Base64("246810");
        PinBlockSettingsScreen change = fromSettings(R.id.textview_setting_change_passcode);
        enter(change, "123456");
        PinBlockSettingsScreen newScreen = next();
        enter(newScreen, "246810");
        PinBlockSettingsScreen confirmScreen = next();
        enter(confirmScreen, "246810");
        assertTrue(confirmScreen.isFinishing());
        // Polls at most 100 times with 20 ms between tries, about 2 s, for the new hash to be
        // saved.
        for (int i = 0; i < 100 && !hash.equals(SettingsCache.getCachedString()); i++) {
            Thread.sleep(20);
        }
        assertEquals(hash, SettingsCache.getCachedString());

        // After the change, the old passcode 123456 must no longer unlock the lock screen.
        PinBlockSettingsScreen lock = open("SCREEN_LOCK", null);
        enter(lock, "123456");
        assertFalse(lock.isFinishing());
    }

    @Test
    public void removeTurnsLockOffAfterCurrentPasscode() {
        SettingsCache.setCachedString(CryptoUtils.sha256Base64("123456"));
        PinBlockSettingsScreen remove = fromSettings(R.id.cbxDisablePassword);
        enter(remove, "123456");
        assertTrue(remove.isFinishing());
        // Removing the passcode turns the lock preference off, and a lock screen opened afterwards
        // finishes immediately.
        assertFalse(new SettingsPreference(RuntimeEnvironment.getApplication()).isPasscodeLock());
        assertTrue(open("SCREEN_LOCK", null).isFinishing());
    }

    @Test
    public void newPasscodeIsConfirmedThenSaved() throws Exception {
        String hash = CryptoUtils.sha256Base64("123456");
        PinBlockSettingsScreen newScreen = open("NEW_PASSWORD", null);
        enter(newScreen, "123456");
        Intent confirm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("CONFIRM_PASSWORD", confirm.getStringExtra(PinBlockSettingsScreen.EXTRA_AUTHEN));
        // The confirm screen receives the hash of the first entry, not the digits themselves.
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
    public void backLeavesNewPasscodeWhenReminderIsOff() {
        AppPreferences prefs = AppPreferences.initInstance(RuntimeEnvironment.getApplication());
        // Sets the last passcode change 100 × 24 × 60 × 60 × 1000 ms, that is 100 days, into the
        // past. In that state the close link is visible on the new-passcode screen.
        prefs.setLastChangePasscode(System.currentTimeMillis() - 100L * 24 * 60 * 60 * 1000);
        try {
            PinBlockSettingsScreen newScreen = open("NEW_PASSWORD", null);
            assertEquals(View.VISIBLE, newScreen.findViewById(R.id.txtClosePasscode).getVisibility());
            newScreen.findViewById(R.id.txtClosePasscode).performClick();
            assertTrue(newScreen.isFinishing());
        } finally {
            prefs.setLastChangePasscode(System.currentTimeMillis()); // the preferences outlive the test
        }
    }

    @Test
    public void confirmationThatDiffersIsRefused() {
        // Expects the hash of 123456, but 654321 is typed, so the screen must stay open.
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
        // A wrong entry also clears the field.
        assertEquals("", ((EditText) lock.findViewById(R.id.edittext_passcode)).getText().toString());

        // The same screen still accepts the right passcode after a failed try.
        enter(lock, "123456");
        assertTrue(lock.isFinishing());
    }
}
