package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.crypto.keystore.UserPassword;
import com.rensario.encchat.activities.ProfileViewActivity;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.dialogs.PhotoChoiceDialog;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import stubs.api.ApiServer;
import stubs.api.Backend;

/**
 * The own profile: a new name and status are kept and the name goes to the server; a photo picked
 * from the gallery is cropped and uploaded.
 */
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

    @Test
    public void picksCropsAndUploadsPhoto() throws Exception {
        // the own key set sign-up leaves (the upload names the account by it)
        KeyManager keyManager = new KeyManager(KryptoApplication.getInstance());
        KeyManager.saveUserPassword(KryptoApplication.getInstance(), new UserPassword("111111"));
        RsaKeySet keys = keyManager.generateKeys();
        keys.setMaskingId(me.maskingId);
        keyManager.saveRsaKeySet(keys);
        ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.profile_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoChoiceDialog choice = (PhotoChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("PhotoSelectionDialog");
        choice.getDialog().findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the device's crop app
        Intent cropQuery = new Intent("com.android.camera.action.CROP").setType("image/*");
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "crop.app";
        cropApp.activityInfo.name = "crop.app.Crop";
        cropApp.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(cropQuery, cropApp);
        Uri picked = Uri.parse("content://gallery.app/photos/7");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("crop.app.Crop", crop.getComponent().getClassName());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        final String[] url = new String[1];
        // the upload first waits for a token over chat: up to 30 s
        for (int i = 0; i < 6 && url[0] == null; i++) {
            ContactsSignIn.waitFor(() -> (url[0] = uploadedUrl()) != null);
        }
        try (InputStream in = new URL(url[0]).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /** The download URL the upload left on the photo's file record, or null. */
    private static String uploadedUrl() {
        try (Cursor row = ContactDatabase.getInstance(KryptoApplication.getInstance()).getReadableDatabase().rawQuery(
                "SELECT DOWNLOAD_URL_server FROM jz_files WHERE FILENAME_SYS = ?", new String[] {"profile.jpeg"})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
