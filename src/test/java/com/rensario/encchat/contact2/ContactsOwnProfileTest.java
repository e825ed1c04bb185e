/*
 * Tests the user's own profile screens against a local API server, with a user signed in before
 * each test. One test edits the display name and status, closes the screen through its menu, and
 * checks both the stored values and the name another account reads from the server. One picks a
 * gallery photo, passes it through a registered crop app, waits for the upload's download URL and
 * reads the file's first bytes from it. Two more unmount external storage before the cropped photo
 * comes back, on the registration screen opened from the main screen's drawer and on the profile
 * view. Both expect the loading dialog to be gone and an error message shown.
 */
package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.crypto.keystore.UserPassword;
import com.rensario.encchat.activities.ProfileRegistrationActivity;
import com.rensario.encchat.activities.ProfileViewActivity;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.dialogs.PhotoChoiceDialog;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;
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
        // Runs the work the screen posts while starting, so its own setup of the fields is done
        // before the test overwrites them.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edittext_display_name)).setText("Alice");
        ((EditText) activity.findViewById(R.id.edittext_what_up_status)).setText("Busy");
        // Closing through the menu item is what saves the edits; the checks below run right after
        // it, with no wait.
        shadowOf(activity).clickMenuItem(ProfileFragment.MENU_CLOSE_ID);

        // AppSettings returns the display name from getJid and the status from getPassphrase.
        assertEquals("Alice", AppSettings.getJid());
        assertEquals("Busy", AppSettings.getPassphrase());
        // A second account is needed to ask the server for the user's profile under
        // FRIENDMASKINGID.
        Backend.Account friend = Backend.newAccount(api, "222222");
        // names travel base64-encoded
        String sent = Backend.post(api, "v1/ZeNhuumVX1", "TOKEN", friend.centralToken, "MASKINGID",
                friend.maskingId, "FRIENDMASKINGID", me.maskingId).getJSONObject("ACCOUNT").getString("DISPLAY_NAME");
        // Decodes the base64 name as UTF-8 before comparing it.
        assertEquals("Alice", new String(java.util.Base64.getDecoder().decode(sent), "UTF-8"));
    }

    @Test
    public void picksCropsAndUploadsPhoto() throws Exception {
        // the own key set sign-up leaves (the upload names the account by it)
        KeyManager keyManager = new KeyManager(KryptoApplication.getInstance());
        // The password is saved before the keys are generated; the key set is given the user's
        // masking id and stored, and the upload names the account by it.
        KeyManager.saveUserPassword(KryptoApplication.getInstance(), new UserPassword("111111"));
        RsaKeySet keys = keyManager.generateKeys();
        keys.setMaskingId(me.maskingId);
        keyManager.saveRsaKeySet(keys);
        ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the photo opens the choice dialog as a fragment tagged PhotoSelectionDialog; the
        // idle lets that run before the fragment is looked up.
        activity.findViewById(R.id.profile_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoChoiceDialog choice = (PhotoChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("PhotoSelectionDialog");
        choice.getDialog().findViewById(R.id.choosePhoto).performClick();
        // Choosing from the gallery must start a pick intent; the test then answers it the way the
        // gallery would.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // the device's crop app
        Intent cropQuery = new Intent("com.android.camera.action.CROP").setType("image/*");
        // Registers an activity for the crop action on image types, so the screen finds a crop
        // handler to start next.
        ResolveInfo cropApp = new ResolveInfo();
        cropApp.activityInfo = new ActivityInfo();
        cropApp.activityInfo.packageName = "crop.app";
        cropApp.activityInfo.name = "crop.app.Crop";
        cropApp.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(cropQuery, cropApp);
        // The picked URI serves a 400 by 300 JPEG, compressed at quality 90, through the shadow
        // content resolver.
        Uri picked = Uri.parse("content://gallery.app/photos/7");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // Delivering the pick result must make the screen start the registered crop app.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("crop.app.Crop", crop.getComponent().getClassName());
        // The crop app answers with a 200 by 200 bitmap in the data extra.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

        // A one-slot array that the lambda writes each lookup into, so the last URL found survives
        // the wait.
        final String[] url = new String[1];
        // the upload first waits for a token over chat: up to 30 s
        for (int i = 0; i < 6 && url[0] == null; i++) {
            // At most six waits in a row, stopping at the first one that finds a URL.
            ContactsSignIn.waitFor(() -> (url[0] = uploadedUrl()) != null);
        }
        // If no URL turned up, url[0] is null and the URL constructor throws, which fails the
        // test; otherwise the uploaded file is fetched from the server.
        try (InputStream in = new URL(url[0]).openStream()) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the server holds a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void photoThatCannotBeSavedLeavesTheProfileScreenUsable() throws Exception {
        // the profile screen the main screen's drawer opens
        AccountStatus active = new AccountStatus();
        active.setStatus("2");
        // The account status and sign-in are stored before MainActivity is built.
        Backend.storeSignIn(me, active);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's profile entry starts an activity, and its intent is replayed to build the
        // registration screen.
        main.findViewById(R.id.layout_profile_view).performClick();
        ProfileRegistrationActivity activity = Robolectric.buildActivity(ProfileRegistrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.profile_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoChoiceDialog choice = (PhotoChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("PhotoSelectionDialog");
        choice.getDialog().findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.parse("content://gallery.app/photos/7");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // No crop app is registered in this test; the intent the screen starts is read only for
        // its output URI.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // the crop screen's square, read back through the output it is handed (served by the content
        // resolver, not written: closing a file's descriptor needs java.io opened to Robolectric here)
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 200 by 200 JPEG registered at that URI is what the screen gets if it reads the output
        // when the crop result arrives.
        java.io.ByteArrayOutputStream square = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, square);
        shadowOf(activity.getContentResolver()).registerInputStream(cropped, new java.io.ByteArrayInputStream(square.toByteArray()));

        // the storage goes away (unmounted) before the cropped photo comes back
        File unmounted = File.createTempFile("unmounted", null);
        // The temp file is a regular file, so no directory can exist under it; pointing the
        // storage directory there means nothing can be saved to it.
        unmounted.deleteOnExit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(unmounted, "sdcard").toPath());
        // The result carries only the output URI, which the crop screen was handed.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        shadowOf(Looper.getMainLooper()).idle();

        // the loading screen went up and is gone again, and the user is told the photo did not change
        ContactsSignIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // ProgressDialog extends AlertDialog, so the wait above ends only once a different alert
        // has become the latest. At least one ProgressDialog must have been shown, and none may
        // still be showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The latest alert must carry the profile photo error text.
        assertEquals(activity.getString(R.string.img_send_error_profileSettings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void photoThatCannotBeSavedLeavesTheOwnProfileUsable() throws Exception {
        // The same failure on the profile view, but with a crop app registered and the photo
        // returned as a bitmap in the data extra instead of through an output URI.
        ProfileViewActivity activity = Robolectric.buildActivity(ProfileViewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.profile_image_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoChoiceDialog choice = (PhotoChoiceDialog) activity.getSupportFragmentManager().findFragmentByTag("PhotoSelectionDialog");
        choice.getDialog().findViewById(R.id.choosePhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();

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

        // the storage goes away (unmounted) before the cropped photo comes back
        File unmounted = File.createTempFile("unmounted", null);
        unmounted.deleteOnExit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(unmounted, "sdcard").toPath());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();

        // the loading screen went up and is gone again, and the user is told the photo did not change
        ContactsSignIn.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals(activity.getString(R.string.img_send_error_profileSettings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The download URL the upload left on the photo's file record, or null. */
    private static String uploadedUrl() {
        // Reads the first row for the file named profile.jpeg and returns null while no row
        // exists; try-with-resources closes the cursor either way.
        try (Cursor row = ContactDatabase.getInstance(KryptoApplication.getInstance()).getReadableDatabase().rawQuery(
                "SELECT DOWNLOAD_URL_server FROM jz_files WHERE FILENAME_SYS = ?", new String[] {"profile.jpeg"})) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
