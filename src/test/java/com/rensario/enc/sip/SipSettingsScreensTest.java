/*
 * Opens LogSipActivity and LanguageScreen in Robolectric after ContactsSignIn.signIn() and checks
 * what they show and store. The log test writes two lines with SipLogger.logSip, then reads them
 * back from the list, from the email chooser and from the "LOG_SIP" list in AppPreferences after
 * clearing. The language test picks the second row, saves through options item 1, and checks both
 * preference stores, the app locale and the restart into SplashScreen.
 */
package com.rensario.enc.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.enc.setting.language.LanguageScreen;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.ui.screen.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The SIP log and the language screens, as the settings open them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class SipSettingsScreensTest {
    private final KryptoApplication app = KryptoApplication.getInstance();

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so both screens open for a signed-in account.
        ContactsSignIn.signIn();
    }

    @Test
    public void sipLogShowsTheCallSignallingLinesAndClears() {
        SipLogger.logSip(app, "HTTPCallHandle", "{\"STATUS_MSG\":\"Success\"}");
        SipLogger.logSip(app, "HTTPCallHandle", "{\"STATUS_MSG\":\"Failed\"}");
        // setup() takes the activity through create, start and resume, so the list is filled
        // before it is read.
        LogSipActivity screen = Robolectric.buildActivity(LogSipActivity.class, new Intent(app, LogSipActivity.class)).setup().get();
        // titled as the settings row that opens it
        assertEquals(app.getString(R.string.Show_Log_SIP), screen.getTitle().toString());
        ListView lines = (ListView) screen.findViewById(R.id.ListlogSip);
        assertEquals(2, lines.getAdapter().getCount());
        // Each stored line ends with "-tag-message", and item 0 is the first line logged.
        assertTrue(String.valueOf(lines.getAdapter().getItem(0)).endsWith("-HTTPCallHandle-{\"STATUS_MSG\":\"Success\"}"));

        screen.findViewById(R.id.btnSendByEmail).performClick();
        // The send button starts a chooser whose EXTRA_INTENT holds the mail; its text includes
        // the second, "Failed" line.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Failed"));

        screen.findViewById(R.id.btnClearLog).performClick();
        assertEquals(0, lines.getAdapter().getCount());
        // Clearing empties both the shown list and the stored "LOG_SIP" list.
        assertEquals(0, AppPreferences.initInstance(app).getStringList("LOG_SIP").size());
    }

    @Test
    public void languageChosenIsStoredAndTheAppRestartsInIt() {
        LanguageScreen screen = Robolectric.buildActivity(LanguageScreen.class, new Intent(app, LanguageScreen.class)).setup().get();
        ListView languages = (ListView) screen.findViewById(R.id.lvLanguage);
        // Idling the main looper runs posted work before the default language, "English", is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English", SettingsPreference.getInstance(app).getLanguage());

        // Row 1 is picked, then menu item 1 saves it as "Bahasa Indonesia" with language code
        // "in".
        shadowOf(languages).performItemClick(1);
        screen.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));
        assertEquals("Bahasa Indonesia", SettingsPreference.getInstance(app).getLanguage());
        assertEquals("in", AppPreferences.initInstance(app).getLanguageCode());
        assertEquals(new java.util.Locale("in"), app.getResources().getConfiguration().locale);
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        // After starting SplashScreen the screen finishes itself.
        assertTrue(screen.isFinishing());
    }
}
