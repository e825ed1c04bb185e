/*
 * Checks a chat's media gallery (ProfileViewMedia) and the swipe viewer (GalleryViewPagerActivity)
 * under Robolectric. receivedPhoto() stores a photo the way the app keeps a received one: a small
 * JPEG encrypted with the master key, a file row, and a message that points at it. Cases open the
 * gallery on the friend's JID and follow the thumbnail's intent into the viewer. They then check
 * saving to the pictures folder, deletion, where thumbnails are decrypted, refresh on a broadcast
 * and rebuilding on rotation. MediaStoreProvider is registered under the media store authority to
 * record the rows that saving inserts. signedIn() saves a user password through KeyManager before
 * any key is used.
 */
package com.rensario.encchat.ui.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.UserPassword;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.crypto.CryptoDirection;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.profile.ProfileHome;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.api.ApiServer;
import stubs.api.Backend;

/** A chat's media gallery and its swipe viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ScreensGalleryTest {
    /**
     * The account befriended before each case; media rows and the gallery are keyed by its JID.
     */
    private Backend.Account friend;
    /**
     * The plain JPEG bytes of the latest receivedPhoto() call, compared with every decrypted copy.
     */
    private byte[] photo;

    /** The device's media store: takes the rows the app adds to the photo gallery. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows in insertion order; cases read the DATA column of the first one.
         */
        final List<ContentValues> images = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            images.add(values);
            // The returned id is the new row count, so the first insert gets id 1 and the second
            // id 2.
            return ContentUris.withAppendedId(uri, images.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        ApiServer api = ContactsSignIn.api();
        Backend.Account me = ContactsSignIn.signIn();
        // A friend on both sides, so the gallery and the viewer open on an approved contact.
        friend = ContactsSignIn.newFriend();
        ContactsSignIn.befriend(me, friend);
        // The user password is saved before receivedPhoto() asks KeyManager for the master key.
        KeyManager.saveUserPassword(KryptoApplication.getInstance(), new UserPassword("111111"));
    }

    /**
     * A photo from the friend, stored as the app stores a received one: the image encrypted with
     * the master key under "EncChat Images/", its file row and the message that carries it.
     */
    private String receivedPhoto() throws Exception {
        Context context = KryptoApplication.getInstance();
        // The name comes from the clock, so two calls within the same millisecond would collide.
        String name = "IMG_" + System.currentTimeMillis();
        File plain = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/" + name + ".jpg");
        // A blank 64 by 48 bitmap, written as a JPEG where the app keeps received images.
        writeJpeg(plain, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        photo = Files.readAllBytes(plain.toPath());
        // FileCipher encrypts the .jpg into a file with the bare name in the same folder, using
        // the master key. The plain file is then deleted, so only the encrypted copy remains, as
        // the deletion check on the bare name later expects.
        FileCipher cipher = new FileCipher(context, new AesKey(new KeyManager(context).getMasterKey()));
        cipher.initParts("EncChat Images/", name + ".jpg", "EncChat Images/", name);
        assertTrue(cipher.processFile(CryptoDirection.Encrypt));
        plain.delete();
        // file[1] begins with the friend's JID and one more character; substring(jid.length() + 1)
        // keeps the rest, which the message stores as its file reference.
        String[] file = DbFacade.insertFile(context, friend.jid, 10, name, name, "EncChat Images/", "");
        DbFacade.insertMessageAt(context, friend.jid, "m" + name, "0", "02", new ChatMessage(false, "photo", null).getJson(),
                false, new Date(), friend.jid, file[1].substring(friend.jid.length() + 1), "");
        return name;
    }

    @Test
    public void chatGalleryOpensTheSwipeViewerWhichSavesAndDeletes() throws Exception {
        String name = receivedPhoto();
        Intent open = new Intent(KryptoApplication.getInstance(), ProfileViewMedia.class).putExtra("JID", friend.jid);
        ProfileViewMedia gallery = Robolectric.buildActivity(ProfileViewMedia.class, open).setup().get();
        // The loaded gallery has two children; the second holds the thumbnails.
        ContactsSignIn.waitFor(() -> gallery.galleryLayout.getChildCount() == 2);
        ViewGroup thumbnails = (ViewGroup) gallery.galleryLayout.getChildAt(1);
        assertEquals(1, thumbnails.getChildCount());
        // The clickable view inside the first thumbnail has id 0.
        thumbnails.getChildAt(0).findViewById(0).performClick();
        // The gallery starts the viewer for a result, naming the file by its system name.
        Intent page = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(name, page.getStringExtra("FILENAME_SYS"));

        // the pool busy while the page is built, as on a device where decoding the photo takes longer
        CountDownLatch busy = new CountDownLatch(1);
        // Eight tasks blocked on the latch keep the background pool busy, so work the viewer
        // submits there may lag. The header and the hidden progress bar must appear regardless.
        for (int i = 0; i < 8; i++) {
            BackgroundExecutor.submitToPool(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        }
        ActivityController<GalleryViewPagerActivity> controller = Robolectric.buildActivity(GalleryViewPagerActivity.class, page).setup();
        GalleryViewPagerActivity viewer = controller.get();
        TextView header = (TextView) viewer.findViewById(R.id.headerTV);
        // Both are expected while the pool is still blocked.
        ContactsSignIn.waitFor(() -> "1 of 1".equals(header.getText().toString())
                && viewer.findViewById(R.id.progressBar_galary).getVisibility() == View.GONE);
        assertEquals("1 of 1", header.getText().toString());
        // Releasing the latch frees the pool, so the photo can now be decoded.
        busy.countDown();
        // the page shows the photo once it is decoded, under its sender and time
        ImageView page1 = (ImageView) viewer.findViewById(R.id.theImageView);
        ContactsSignIn.waitFor(() -> page1.getVisibility() == View.VISIBLE && page1.getDrawable() != null);
        assertEquals(View.VISIBLE, page1.getVisibility());
        // A photo page hides the text view and shows the image.
        assertEquals(View.GONE, viewer.findViewById(R.id.theTextView).getVisibility());
        String label = ((TextView) viewer.findViewById(R.id.timestampTV)).getText().toString();
        // The label is a sender, " on ", then three word characters, two digits and four digits
        // joined by hyphens, and an HH:MM time.
        assertTrue(label, label.matches(".+ on \\w{3}-\\d{2}-\\d{4} \\d{2}:\\d{2}"));

        // Saving writes into the media store, so this provider receives the row.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs(); // as on a device
        // The menu item with id 1 saves the decrypted photo as name.jpg in the pictures folder and
        // adds a media store row for it.
        viewer.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(1)));
        File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + name + ".jpg");
        ContactsSignIn.waitFor(() -> mediaStore.images.size() > 0);
        // The saved bytes equal the original JPEG, so decryption gives back the exact file.
        assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        // The media store row points at the saved file's path.
        assertEquals(saved.getPath(), mediaStore.images.get(0).getAsString(MediaStore.MediaColumns.DATA));

        TextView delete = (TextView) viewer.findViewById(R.id.btn_gallery_delete);
        assertEquals(viewer.getString(R.string.gallery_delete), delete.getText().toString());
        // The delete button must be at least 48 dp tall, converted to pixels by the density.
        assertTrue(delete.getHeight() >= 48 * delete.getResources().getDisplayMetrics().density);
        delete.performClick();
        // Delete asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion completes later, so the test waits until the chat has no visible files.
        ContactsSignIn.waitFor(() -> ContactDatabase.getInstance(viewer).getVisibleFilesByJid(friend.jid).isEmpty());
        assertTrue(ContactDatabase.getInstance(viewer).getVisibleFilesByJid(friend.jid).isEmpty());
        // The encrypted file under the bare name is removed from storage as well.
        assertFalse(new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/" + name).exists());
    }

    @Test
    public void aPhotoThumbnailIsDecryptedWhereNoOtherAppReadsIt() throws Exception {
        String name = receivedPhoto();
        Intent open = new Intent(KryptoApplication.getInstance(), ProfileViewMedia.class).putExtra("JID", friend.jid);
        ProfileViewMedia gallery = Robolectric.buildActivity(ProfileViewMedia.class, open).setup().get();
        ContactsSignIn.waitFor(() -> gallery.galleryLayout.getChildCount() == 2);

        // the thumbnail's plain copy: in the app's own cache, none on the shared storage
        File shared = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "tempEnc/" + name);
        // The same relative path, under the app's cache directory instead of external storage.
        File own = new File(KryptoApplication.getInstance().getCacheDir(), DataAccessUtil.ROOT_DIR + "tempEnc/" + name);
        // The wait ends early if a shared copy appears, or once the cached copy holds the full
        // plain photo.
        ContactsSignIn.waitFor(() -> shared.exists() || (own.exists() && Arrays.equals(photo, Files.readAllBytes(own.toPath()))));
        // The decrypted thumbnail must be written only to the app's cache.
        assertFalse(shared.exists());
        assertArrayEquals(photo, Files.readAllBytes(own.toPath()));
    }

    @Test
    public void openGalleryShowsAPhotoThatArrivesInItsSection() throws Exception {
        receivedPhoto();
        Intent open = new Intent(KryptoApplication.getInstance(), ProfileViewMedia.class).putExtra("JID", friend.jid);
        ProfileViewMedia gallery = Robolectric.buildActivity(ProfileViewMedia.class, open).setup().get();
        ContactsSignIn.waitFor(() -> gallery.galleryLayout.getChildCount() == 2);

        // The pause makes the second receivedPhoto() pick a different clock-based name.
        Thread.sleep(5); // a name of its own
        receivedPhoto();
        // REFRESH_MEDIA_COUNT makes the open gallery reload its media.
        LocalBroadcastHelper.getInstance().sendBroadcast(gallery, "REFRESH_MEDIA_COUNT", null);
        ContactsSignIn.waitFor(() -> ((ViewGroup) gallery.galleryLayout.getChildAt(1)).getChildCount() == 2);
        // The new photo joins the existing section: the layout keeps two children and the section
        // holds two thumbnails.
        assertEquals(2, gallery.galleryLayout.getChildCount());
        assertEquals(2, ((ViewGroup) gallery.galleryLayout.getChildAt(1)).getChildCount());
    }

    /**
     * The swipe viewer turned with the device, as when its screen is rotated, on a voice message
     * from the friend: it shows the same page again, and a tap on it still opens the player.
     */
    @Test
    public void swipeViewerShowsItsPageAgainWhenRecreated() throws Exception {
        Context context = KryptoApplication.getInstance();
        String name = "AUD_" + System.currentTimeMillis();
        // A voice file, stored unencrypted in the audio folder with no extension.
        File audio = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Audio/" + name);
        audio.getParentFile().mkdirs();
        // Three bytes are enough; the file is only located, never played.
        Files.write(audio.toPath(), new byte[]{1, 2, 3});
        String[] file = DbFacade.insertFile(context, friend.jid, 41, name, name, "EncChat Audio/", "");
        DbFacade.insertMessageAt(context, friend.jid, "m" + name, "0", "02", new ChatMessage(false, "voice", null).getJson(),
                false, new Date(), friend.jid, file[1].substring(friend.jid.length() + 1), "");
        // Opens the viewer directly on this file at index 0, as the gallery would.
        Intent page = new Intent(context, GalleryViewPagerActivity.class)
                .putExtra("JID", friend.jid).putExtra("FILENAME_SYS", name).putExtra("currentIndex", 0);
        ActivityController<GalleryViewPagerActivity> controller = Robolectric.buildActivity(GalleryViewPagerActivity.class, page).setup();
        ImageView shown = (ImageView) controller.get().findViewById(R.id.theImageView);
        // The first page must show its image before the rebuild.
        ContactsSignIn.waitFor(() -> shown.getVisibility() == View.VISIBLE && shown.getDrawable() != null);

        // recreate() rebuilds the viewer as a rotation does; the header and image are then looked
        // up on the new activity.
        controller.recreate();
        GalleryViewPagerActivity viewer = controller.get();
        TextView header = (TextView) viewer.findViewById(R.id.headerTV);
        ImageView again = (ImageView) viewer.findViewById(R.id.theImageView);
        ContactsSignIn.waitFor(() -> "1 of 1".equals(header.getText().toString())
                && again.getVisibility() == View.VISIBLE && again.getDrawable() != null);
        assertEquals("1 of 1", header.getText().toString());
        // Tapping a voice page starts the AudioRecord screen for its file.
        again.performClick();
        Intent player = shadowOf(KryptoApplication.getInstance()).getNextStartedActivity();
        assertEquals(com.rensario.encchat.app.AudioRecord.class.getName(), player.getComponent().getClassName());
        // Both sides go through File.getPath, so the paths compare in the same form.
        assertEquals(audio.getPath(), new File(player.getStringExtra("AUDIO_PATH")).getPath());
    }

    /**
     * Creates the parent folders, then writes the bitmap as a JPEG at quality 90; the stream is
     * closed even if compress throws.
     */
    private static void writeJpeg(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

}
