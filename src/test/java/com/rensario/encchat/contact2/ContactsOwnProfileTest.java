package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rensario.encchat.activities.ProfileViewActivity;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import stubs.api.ApiServer;
import stubs.api.Backend;

/** The own profile: a new name and status are kept and the name goes to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ContactsOwnProfileTest {
    private ApiServer api;
    private Backend.Account me;

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
    }

    @Test
    public void savesNameAndStatus() throws Exception {
        ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edittext_display_name)).setText("Alice");
        ((EditText) activity.findViewById(R.id.edittext_what_up_status)).setText("Busy");
        shadowOf(activity).clickMenuItem(ProfileFragment.MENU_CLOSE_ID);

        assertEquals("Alice", AppSettings.getJid());
        assertEquals("Busy", AppSettings.getPassphrase());
        Backend.Account friend = Backend.newAccount(api, "222222");
        // names travel base64-encoded
        String sent = Backend.post(api, "v1/ZeNhuumVX1", "TOKEN", friend.centralToken, "MASKINGID",
                friend.maskingId, "FRIENDMASKINGID", me.maskingId).getJSONObject("ACCOUNT").getString("DISPLAY_NAME");
        assertEquals("Alice", new String(java.util.Base64.getDecoder().decode(sent), "UTF-8"));
    }
}
