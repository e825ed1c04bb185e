/*
 * Robolectric tests of the chat settings and notification settings screens: they click rows, then
 * check the stored preferences and the intents started. installed registers apps for the gallery
 * pick, crop and ringtone picker actions with the shadow package manager, so the screens find a
 * target. Results are fed back through receiveResult, or onActivityResult called directly. The
 * wallpaper flow goes from pick to crop to a file named wallpaper in the files directory. The
 * before hook clears the FileProvider path cache for each test.
 */
package com.rensario.encchat.ui.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.ShellTestApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;

/** Chat settings (read receipts, font size, wallpaper) and notification settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ScreensSettingsTest {

    /**
     * Robolectric gives each test a new data folder, while the support library's FileProvider keeps
     * the folders of the first test it served; a device keeps one data folder, so each test starts
     * the provider afresh.
     */
    @Before
    public void freshFileProvider() throws Exception {
        // Reaches the private static field by name. If the support library has no field called
        // sCache, getDeclaredField throws and every test in the class fails.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** An installed app that answers the given action (and type) with one activity. */
    private static ComponentName installed(String action, String type, String name) {
        // Package and class names are built from name. addActivityIfNotPresent means repeated
        // calls with the same name do not add the activity twice.
        ComponentName component = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // With a null type the filter has no data type, which matches intents that carry none,
        // such as the ringtone picker's.
        if (type != null) {
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
        }
        // startActivity resolves implicit intents as if they carried CATEGORY_DEFAULT, so a filter
        // without it would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    @Test
    public void readReceiptsFontSizeAndWallpaper() throws Exception {
        AppPreferences preferences = AppPreferences.initInstance(RuntimeEnvironment.getApplication());
        ChatSettings settings = Robolectric.buildActivity(ChatSettings.class).setup().get();

        // Each click on readstatus flips the stored value between "1" and "0" and shows or hides
        // the check mark to match.
        settings.findViewById(R.id.readstatus).performClick();
        assertEquals("1", preferences.getReadStatus());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.readStatusCheck).getVisibility());
        settings.findViewById(R.id.readstatus).performClick();
        assertEquals("0", preferences.getReadStatus());
        assertEquals(View.GONE, settings.findViewById(R.id.readStatusCheck).getVisibility());

        settings.findViewById(R.id.fontsize).performClick();
        // The third item of the font dialog (index 2) stores a system font size of 19.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(19, preferences.getSysFont());

        ComponentName gallery = installed(Intent.ACTION_PICK, "image/*", "gallery");
        installed("com.android.camera.action.CROP", "image/*", "crop");
        settings.findViewById(R.id.wallpaper).performClick();
        // Item 1 of the wallpaper dialog starts the gallery pick, which must resolve to the
        // gallery app installed above.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(gallery, pick.getComponent());
        File picked = File.createTempFile("picked", ".jpg");
        // The picked file's URI is returned, and the screen answers by starting the crop.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // A 40 × 60 bitmap sent back in the data extra is enough to write a non-empty wallpaper
        // file.
        assertTrue(new File(settings.getFilesDir(), "wallpaper").length() > 0);
        assertFalse(new SettingsPreference(settings).isWallpaper());
        // Storing the crop leaves the picked source file in place.
        assertTrue(picked.exists());
    }

    @Test
    public void wallpaperCropEndsWellAfterTheScreenIsRecreated() throws Exception {
        installed("com.android.camera.action.CROP", "image/*", "crop");
        ActivityController<ChatSettings> controller = Robolectric.buildActivity(ChatSettings.class).setup();
        File picked = File.createTempFile("picked", ".jpg");
        // Feeds request code 3 with the picked file, rebuilds the activity, then feeds request
        // code 2 with bitmap data. The crop result therefore reaches a new instance, which must
        // still store the wallpaper.
        controller.get().onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.recreate();
        ChatSettings settings = controller.get();
        settings.onActivityResult(2, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888)));
        assertTrue(new File(settings.getFilesDir(), "wallpaper").length() > 0);
        assertTrue(picked.exists());
    }

    /** A phone screen of 1080 x 1920: the wallpaper is cropped to half of it, 540 x 960. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aWallpaperCroppedToHalfAPhonesScreenIsStored() throws Exception {
        // The qualifiers give 360 × 640 dp at xxhdpi (3 px per dp), which is 1080 × 1920 px.
        installed(Intent.ACTION_PICK, "image/*", "gallery");
        installed("com.android.camera.action.CROP", "image/*", "crop");
        ChatSettings settings = Robolectric.buildActivity(ChatSettings.class).setup().get();
        settings.findViewById(R.id.wallpaper).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("picked", ".jpg");
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;

        // the crop app crops to the size it is asked for and hands the crop back the way it is asked to
        assertEquals(540, crop.getIntExtra("outputX", 0));
        assertEquals(960, crop.getIntExtra("outputY", 0));
        Bitmap cropped = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        Intent result = new Intent();
        // The bitmap goes into the result only if the screen asked for it inline with return-data.
        if (crop.getBooleanExtra("return-data", false)) {
            result.putExtra("data", cropped);
        }
        // When the screen names an EXTRA_OUTPUT URI, the crop is written there as PNG, the way a
        // crop app would deliver it.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            // (the stream is left open: closing its file descriptor needs java.io opened to Robolectric on this JDK)
            OutputStream out = settings.getContentResolver().openOutputStream(output);
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        }
        // Android carries the result from the crop app back in one transaction, of at most 1 MB
        Parcel parcel = Parcel.obtain();
        result.writeToParcel(parcel, 0);
        // Measures the size of the parcelled result against the bound of 1024 × 1024 = 1,048,576
        // bytes. The crop's raw pixels alone come to 540 × 960 × 4 = 2,073,600 bytes.
        int bytes = parcel.dataSize();
        parcel.recycle();
        assertTrue(bytes + " bytes", bytes < 1024 * 1024);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, result);

        assertTrue(new File(settings.getFilesDir(), "wallpaper").length() > 0);
        assertFalse(new SettingsPreference(settings).isWallpaper());
    }

    @Test
    public void notificationVibrationAndTones() {
        // Every media source reports a 500 ms duration and no preparation delay, so tone previews
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        installed("android.intent.action.RINGTONE_PICKER", null, "tones");
        SettingsPreference preferences = new SettingsPreference(RuntimeEnvironment.getApplication());
        // The starting value is read first because the assertions are relative to it, whatever
        // earlier state left behind.
        boolean vibrate = preferences.isNormalNotiVibrate();
        NotificationSettings settings = Robolectric.buildActivity(NotificationSettings.class).setup().get();
        settings.findViewById(R.id.vibration).performClick();
        assertEquals(!vibrate, preferences.isNormalNotiVibrate());
        // After the toggle the check mark is visible exactly when vibration is now on.
        assertEquals(vibrate ? View.GONE : View.VISIBLE, settings.findViewById(R.id.vibrationcheck).getVisibility());

        // the group tone from the app's own tones
        settings.findViewById(R.id.groupnotificationtone).performClick();
        // Item 0 chooses the app's own tones; item 1 of the tone list is the one saved as "Happy
        // Ending".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog tones = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(tones).clickOnItem(1);
        tones.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Happy Ending", preferences.getMucRingtone());
        assertTrue(preferences.isMucNotiDefault());

        // the chat tone from the device's ringtone picker
        settings.findViewById(R.id.notificationtone).performClick();
        // Item 1 of the tone source dialog starts the device's ringtone picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("android.intent.extra.ringtone.PICKED_URI", tone));
        assertEquals(tone.toString(), AppPreferences.initInstance(settings).getNotiUri());
        assertFalse(preferences.isNormalNotiDefault());
    }
}
