/*
 * Robolectric tests that drive the feedback, about, contact-us, system status and web page screens
 * and check what each one shows, starts or sends. The backend stub is started once for the class,
 * before any test's application is created. Tests that need an account call signedIn, which stores
 * a sign-in that carries the new account's tenant token. The feedback test finds the request the
 * screen sent by scanning the stub's request logs. Dialog text is read from the latest
 * AlertDialog, and the main looper is idled where a click posts further work.
 */
package com.rensario.encchat.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.chat.ChatPeers;

import enc.dallas.krypto.activation.AccountStatus;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import stubs.api.Backend;

/** Feedback, about and contact-us, the system status check and the web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ScreensInfoTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Called only for its side effect here, so the stub is up before the first test's
        // application reads from it.
        ChatSignIn.api();
    }

    @Test
    public void feedbackIsSentToTheApi() throws Exception {
        // The account is kept to pick its own request out of the shared logs by jid and to check
        // the masking id that was sent.
        Backend.Account me = signedIn();

        FeedbackScreen feedback = Robolectric.buildActivity(FeedbackScreen.class).setup().get();
        ((EditText) feedback.findViewById(R.id.edtFeedback)).setText("calls drop & come back");
        // The menu item with id 1 is wrapped in the ActionBarSherlock type that the screen's
        // onOptionsItemSelected takes. Selecting it is what sends the feedback in this test.
        feedback.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));
        // The send finishes later, so the test polls until the stored feedback list holds exactly
        // one entry. The check of size 1 assumes no feedback was stored before this send.
        ChatSignIn.waitFor(() -> AppPreferences.initInstance(feedback).getFeedbackList().size() == 1);

        Map<String, String> sent = null;
        // Every matching log overwrites sent, so when one account has sent feedback more than
        // once, the last entry is the one checked.
        for (Map<String, String> log : Backend.logs(ChatSignIn.api())) {
            if ("feedback.php".equals(log.get("path")) && me.jid.equals(log.get("JID"))) {
                sent = log;
            }
        }
        assertNotNull(sent);
        assertEquals("calls drop & come back", sent.get("MESSAGE"));
        assertEquals(me.maskingId, sent.get("MASKING_ID"));
        // The success text in the latest dialog shows that the API's answer reached the screen,
        // not just that the request was made.
        assertEquals(feedback.getString(R.string.feedback_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void feedbackTextSurvivesARotation() throws Exception {
        // Only the stored sign-in matters here; the returned account is not used.
        signedIn();

        ActivityController<FeedbackScreen> controller = Robolectric.buildActivity(FeedbackScreen.class).setup();
        ((EditText) controller.get().findViewById(R.id.edtFeedback)).setText("calls drop");
        // recreate destroys the activity and builds a new one, so the text must come back through
        // saved instance state into the new EditText.
        controller.recreate();
        assertEquals("calls drop", ((EditText) controller.get().findViewById(R.id.edtFeedback)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersionAndContactUsOffersTheFormAndACall() {
        AboutUs about = Robolectric.buildActivity(AboutUs.class).setup().get();
        // endsWith lets a label precede the version name; only its ending is pinned.
        assertTrue(((TextView) about.findViewById(R.id.appVersion)).getText().toString()
                .endsWith(AppConfig.getAppVersionName(about)));
        about.findViewById(R.id.textView2).performClick();
        // Clicking textView2 is expected to close the about screen.
        assertTrue(about.isFinishing());

        AboutUsScreen contact = Robolectric.buildActivity(AboutUsScreen.class).setup().get();
        // The two buttons must carry different labels.
        assertNotEquals(((TextView) contact.findViewById(R.id.btn_write_to_us)).getText().toString(),
                ((TextView) contact.findViewById(R.id.btn_website)).getText().toString());
        contact.findViewById(R.id.btn_write_to_us).performClick();
        Intent browser = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.chatvendor.example/contact.html", browser.getDataString());

        // The call button asks for confirmation first. The dial intent only exists after the
        // positive button is clicked and the main looper is idled.
        contact.findViewById(R.id.btn_call_603).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected number is built from the same string resource, so changing the number in
        // resources keeps this test passing.
        assertEquals("tel:" + contact.getString(R.string.makecall603), dial.getDataString());
    }

    @Test
    public void systemStatusIsNormalWhileConnected() throws Exception {
        ChatPeers peers = new ChatPeers();
        // close sits in finally so the peers are shut down even when an assertion fails.
        try {
            peers.aliceOnline();
            SystemStatus screen = Robolectric.buildActivity(SystemStatus.class).setup().get();
            String loading = screen.getString(R.string.systemStatusLoading);
            // The dialog first shows the loading text. The test waits until its message changes
            // before checking which status was shown.
            ChatSignIn.waitFor(() -> !loading.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            assertEquals(screen.getString(R.string.systemstatus_normal),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Confirming the status dialog finishes the screen.
            assertTrue(screen.isFinishing());
        } finally {
            peers.close();
        }
    }

    @Test
    public void webPagesOpenTheFaqOrTheContactForm() {
        // The boolean extra under FAQ_KEY selects the FAQ page. The same activity loads the
        // contact form when it gets CONTACT_US_KEY instead.
        Intent faq = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(AppConfig.FAQ_KEY, true);
        WebViewActivity faqPage = Robolectric.buildActivity(WebViewActivity.class, faq).setup().get();
        assertEquals(faqPage.getString(R.string.setting_text_faq), faqPage.getSupportActionBar().getTitle());
        assertEquals("http://www.chat-portal.example/tnc.html?lang=en",
                shadowOf((WebView) faqPage.findViewById(R.id.webView)).getLastLoadedUrl());

        Intent contact = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(AppConfig.CONTACT_US_KEY, true);
        WebViewActivity contactPage = Robolectric.buildActivity(WebViewActivity.class, contact).setup().get();
        assertEquals("http://www.telco-support.example/personal/helpsupport/contactus/contactus-form",
                shadowOf((WebView) contactPage.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Creates a backend account with the given pin string. It then stores a sign-in whose
     * AccountStatus is set with the account's tenant token only, and returns the account for
     * matching logs.
     */
    private static Backend.Account signedIn() throws Exception {
        Backend.Account me = Backend.newAccount(ChatSignIn.api(), "111111");
        AccountStatus status = new AccountStatus();
        status.setToken(me.tenantToken);
        Backend.storeSignIn(me, status);
        return me;
    }
}
