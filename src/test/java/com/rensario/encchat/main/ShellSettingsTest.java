/*
 * Drives the settings screens inside a bare host activity under Robolectric and checks what each
 * control changes: the stealth checkbox and log level spinner write through to SettingsPreference
 * and the SDK Logger, the tell-a-friend and send-log buttons open a dialog or a chooser, and the
 * app settings tabs keep a single selection. Each test builds its own host and adds the fragment
 * to android.R.id.content, then runs the pending transactions so the views can be found at once.
 */
package com.rensario.encchat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.encchat.LabsActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.ShellTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screen's switches keep what the user sets: stealth mode (which also drops the
 * foreground icon) and the log level; the Email tab pressed after QR code is the one drawn selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellSettingsTest {

    @Test
    public void togglesPersist() {
        LabsActivity host = Robolectric.buildActivity(LabsActivity.class).setup().get();
        // The fragment is added to the host's content view, so its views are found through
        // host.findViewById rather than through the fragment.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment(), "settings").commit();
        // Commit only schedules the transaction; without this the fragment's views would not exist
        // yet and findViewById would return null.
        host.getSupportFragmentManager().executePendingTransactions();
        // A separate SettingsPreference over the application context reads the same stored values
        // the fragment writes, so the assertions see the stored state, not the view's.
        SettingsPreference prefs = new SettingsPreference(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isStealthMode());

        android.widget.CheckBox stealth = (android.widget.CheckBox) host.findViewById(R.id.checkbox_settings_stealth_mode);
        // Lets the main looper run the layout pass; before it the checkbox has no measured height
        // and the height check would fail.
        ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.setting_stealth_mode), stealth.getText().toString());
        assertTrue(stealth.getHeight() > 0);
        stealth.performClick();
        assertTrue(prefs.isStealthMode());
        // Turning stealth mode on also turns the connected icon off, so one click changes two
        // stored flags.
        assertFalse(prefs.isConnectedIcon());

        ((Spinner) host.findViewById(R.id.sp_log_level)).setSelection(2);
        // The spinner reports its selection through a posted callback, so the looper must run
        // before the logger level changes; position 2 is expected to give level 3.
        ShadowLooper.idleMainLooper();
        assertEquals(3, com.drasarex.sdk.log.Logger.getInstance().getLevel());
    }

    @Test
    public void tellAFriendOpensTheShareListBeforeAnyAccountStatus() {
        LabsActivity host = Robolectric.buildActivity(LabsActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment(), "settings").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        // Clicked before any account status is stored, so the share list has to open without one.
        host.findViewById(R.id.btnTellFriend).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sendLogHandsTheMailAppTheLogThroughTheAppsFileProvider() throws Exception {
        LabsActivity host = Robolectric.buildActivity(LabsActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment(), "settings").commit();
        host.getSupportFragmentManager().executePendingTransactions();

        host.findViewById(R.id.sendSotoEmail).performClick();

        // The send-log button starts a chooser whose EXTRA_INTENT is the actual send intent, and
        // that send intent carries the log as EXTRA_STREAM.
        android.content.Intent chooser = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        android.net.Uri log = send.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        // A content scheme means the log is reached through a provider rather than a raw file
        // path.
        assertEquals("content", log.getScheme());
        // the mail app can open the log through the uri (the stream is left open: closing its file
        // descriptor needs java.io opened to Robolectric on this JDK)
        org.junit.Assert.assertNotNull(host.getContentResolver().openInputStream(log));
    }

    @Test
    public void emailTabDeselectsQrTab() {
        LabsActivity host = Robolectric.buildActivity(LabsActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AppSettingsFragment(), "app_settings").commit();
        host.getSupportFragmentManager().executePendingTransactions();
        android.view.View qr = host.findViewById(R.id.txt_qr_setting);
        // Selecting QR first gives the Email tab a selection to clear.
        qr.performClick();
        host.findViewById(R.id.textview_setting_emails).performClick();
        assertFalse(qr.isSelected());
    }
}
