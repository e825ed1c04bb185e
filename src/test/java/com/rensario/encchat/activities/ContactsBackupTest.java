package com.rensario.encchat.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.celcom.CelcomVerificationPhoneActivity;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.friend.exchange.IdentityExchangeManager;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

/**
 * Backup and restore: a friend approved and the passcode set back up the contact and the user's
 * settings (own keys, status message) to the API; signing in again on a fresh install with the
 * same account and passcode brings them back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ContactsBackupTest {

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    private static JSONArray contactBackups(ApiServer api, Backend.Account of) throws Exception {
        return Backend.post(api, "v1/s7FNy4QT8P", "TOKEN", of.tenantToken, "MASKINGID", of.maskingId,
                "CMD", "GET", "STATUS", "111").getJSONArray("DATA");
    }

    private static boolean approved(ApiServer api, Backend.Account of) throws Exception {
        JSONArray list = Backend.post(api, "v1/iDQn1hFotH", "TOKEN", of.centralToken, "MASKINGID", of.maskingId,
                "TYPE", "ALL").getJSONObject("DATA").getJSONArray("FRIEND_REQUEST_LIST");
        return list.length() == 1 && "APPROVED".equals(list.getJSONObject(0).getString("status"));
    }

    private static UserLoginActivity loginScreen(Intent intent, String first, String second) {
        UserLoginActivity screen = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edtMaskingId)).setText(first);
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(second);
        // Taps within a second of the last one are ignored; the emulated clock starts near zero.
        screen.loginTimestamp = -2000;
        screen.loginButton.performClick();
        return screen;
    }

    @Test
    public void backsUpAndRestoresContactsAndSettings() throws Exception {
        final ApiServer api = ContactsSignIn.api();
        final Backend.Account me = ContactsSignIn.signIn();
        final KryptoApplication app = KryptoApplication.getInstance();
        // Activation leaves the account's JID as its id: the passcode goes up with it.
        Backend.storeSignIn(me, AccountStatus.loadFromPreferences(app));
        final Backend.Account friend = ContactsSignIn.newFriend();
        final AppPreferences prefs = AppPreferences.initInstance(app);
        KeyManager keys = new KeyManager(app);
        keys.saveRsaKeySet(keys.generateKeys());
        String ownModulus = keys.loadKeys().getRsaKey1().getPublicModulusBase64();
        AppSettings.savePassphrase("At the office");

        // The friend's request, approved here: the contact is backed up.
        Backend.post(api, "v1/pdiheXrWRV", "TOKEN", friend.centralToken, "MASKINGID", friend.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", me.maskingId);
        new HttpIdentityExchangeHelper().setupFriendList();
        ContactsSignIn.waitFor(() -> ContactManager.getInstance().findByUsername(friend.maskingId) != null);
        // as the requests screen's approve button (RetrieveUserTask) does
        new IdentityExchangeManager(app).handleApproval(ContactManager.getInstance().findByUsername(friend.maskingId));
        ContactsSignIn.waitFor(() -> contactBackups(api, me).length() == 1 && approved(api, me));
        assertEquals(friend.maskingId, contactBackups(api, me).getJSONObject(0).getString("friendmaskingid"));

        // Setting the passcode backs up the user's settings.
        loginScreen(new Intent(app, UserLoginActivity.class).putExtra("SET_PASSWORD", true), "246810", "246810");
        ContactsSignIn.waitFor(() -> !prefs.getBackupFileName().isEmpty() && !prefs.isUploadBackupFileServer()
                && !prefs.isNeedUploadPasscode());

        // A new install signs in with the same account and passcode: the login resets the app, then restores.
        UserLoginActivity login = loginScreen(new Intent(app, UserLoginActivity.class), me.maskingId, "246810");
        final Intent[] next = new Intent[1];
        ContactsSignIn.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        ContactsSignIn.waitFor(() -> ContactManager.getInstance().findByUsername(friend.maskingId) != null);

        assertEquals(CelcomVerificationPhoneActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(ContactState.APPROVED, ContactManager.getInstance().findByUsername(friend.maskingId).getState());
        assertEquals("At the office", AppSettings.getPassphrase());
        assertNotNull(new KeyManager(app).loadKeys());
        assertEquals(ownModulus, new KeyManager(app).loadKeys().getRsaKey1().getPublicModulusBase64());
    }
}
