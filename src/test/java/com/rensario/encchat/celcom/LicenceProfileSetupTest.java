package com.rensario.encchat.celcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.Backend;
import stubs.api.BackendTestBase;

/**
 * Profile set-up after the number is verified (the account seeded here as sign-in leaves it): a
 * passcode under 6 characters leaves Done off; a 6-character one, once the terms are accepted (their
 * dialog's Cancel and Accept whole on a 360dp-wide phone), is uploaded to the API and the main
 * screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceProfileSetupTest extends BackendTestBase {
    @Before
    public void signedIn() throws Exception {
        Backend.Account account = Backend.newAccount(api, "111111");
        AccountStatus status = new AccountStatus();
        status.setStatus("2");
        Backend.storeSignIn(account, status);
    }

    private RoboMenu menu;

    /** Opens the screen as Android does, with its options menu, and types the passcode twice. */
    private CelcomSetupProfileActivity enter(String passcode) {
        CelcomSetupProfileActivity setup = Robolectric.buildActivity(CelcomSetupProfileActivity.class).setup().get();
        menu = new RoboMenu(setup);
        setup.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        ((EditText) setup.findViewById(R.id.edtSetPassword)).setText(passcode);
        ((EditText) setup.findViewById(R.id.edtConfirmPassword)).setText(passcode);
        return setup;
    }

    /** The colour Done's title is drawn in on the dark action bar. */
    private int doneColour() {
        Spanned title = (Spanned) menu.findItem(1).getTitle();
        return title.getSpans(0, title.length(), ForegroundColorSpan.class)[0].getForegroundColor();
    }

    @Test
    public void passcodeUnderSixCharactersIsRefused() {
        CelcomSetupProfileActivity setup = enter("12345");
        assertFalse(menu.findItem(1).isEnabled());
        assertEquals(0xFF838383, doneColour()); // greyed, unlike the white of an enabled Done
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, on a 360dp-wide phone
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void passcodeIsUploadedAndTheMainScreenOpens() throws Exception {
        CelcomSetupProfileActivity setup = enter("123456");
        assertTrue(menu.findItem(1).isEnabled());
        assertEquals(0xFFFFFFFF, doneColour());
        setup.onOptionsItemSelected(LicenceSignUpTest.menuItem(1));
        ShadowLooper.idleMainLooper();
        Dialog terms = ShadowDialog.getLatestDialog();
        LicenceSignUpTest.assertDrawn(terms.findViewById(R.id.btn_accept), R.string.tnc_accept);
        assertEquals(1, ((TextView) terms.findViewById(R.id.btn_accept)).getLineCount()); // the word whole
        assertEquals(1, ((TextView) terms.findViewById(R.id.btn_cancel)).getLineCount());
        terms.findViewById(R.id.btn_accept).performClick();

        List<String> started = new ArrayList<String>();
        for (int i = 0; i < 600 && !started.contains(AddContactActivity.class.getName()); i++) {
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(setup).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            Thread.sleep(100);
        }
        assertTrue(started.contains(MainActivity.class.getName()));
        assertTrue(started.contains(AddContactActivity.class.getName()));
        assertFalse(AppPreferences.initInstance(setup).isNeedUploadPasscode());
    }
}
