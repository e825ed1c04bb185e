/*
 * End-to-end media tests run against a local API backend. Before each test, a fresh account signs
 * in and a friend account is created. The tests then drive the upload and download services, the
 * profile and chat screens, the zoom viewer, the photo picker and the camera selector. The
 * received-media tests upload a file to the API, pass the returned download URL and size to the
 * app as an incoming message, and wait for a local broadcast that names the stored file. They then
 * compare the bytes on disk. The photo tests write JPEGs with writeJpeg and check the dimensions
 * shown, including EXIF rotation and fitting to the view's width.
 */
package com.rensario.ec.encchat.util.img;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.ui.pro.TopPopGrid;
import com.rensario.encchat.ui.screen.ConfirmImageDialog;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rensario.ec.encchat.util.file.UploadDownloadService;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.activities.ProfileRegistrationActivity;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.dialogs.PhotoChoiceDialog;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.bind.BackgroundProcessor;
import com.rensario.encchat.chat.AudioProcessor;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.profile.ProfileHome;

import enc.dallas.krypto.activation.AccountStatus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import stubs.api.Backend;

/** The zoom viewers, the photo picker (crop, EXIF rotation) and the media upload and download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ScreensMediaTest {
    /**
     * The account signed in before each test; its JID is the local side of every chat.
     */
    private Backend.Account me;
    /**
     * A second account created for each test. It is the sender of received media and the contact
     * whose profile is opened.
     */
    private Backend.Account friend;

    @AfterClass
    public static void stopApi() {
        // Runs once, after every test of the class has finished.
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        // signed in with the account's JID, which the media upload names as its sender
        me = ContactsSignIn.signIn();
        Backend.storeSignIn(me, new AccountStatus());
        friend = ContactsSignIn.newFriend();
    }

    /** The friend asks, I approve: the friend is in my contact list. */
    private void befriend() throws Exception {
        ContactsSignIn.befriend(me, friend);
    }

    private static void writeJpeg(File file, Bitmap bitmap) throws Exception {
        // Creates any missing parent folders, so callers can point at storage paths that do not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. Only the dimensions and the written bytes matter to the tests,
            // not the pixel content.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void uploadDownloadServiceFetchesAReceivedPhotoFromTheApi() throws Exception {
        // a photo on the API, uploaded as the app uploads media
        File sent = new File(KryptoApplication.getInstance().getCacheDir(), "sent.jpg");
        writeJpeg(sent, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The upload is addressed to the friend at localhost. The MEDIA object in the reply
        // supplies the DOWNLOAD_URL and FILESIZE that the incoming message needs.
        JSONObject media = new JSONObject(ServerApi.uploadMedia(KryptoApplication.getInstance(), sent.getPath(),
                friend.jid + "@localhost", "localhost", null, "image/jpeg", "1", "sent.jpg", false)).getJSONObject("MEDIA");

        List<Intent> refreshed = new ArrayList<>();
        // Registered before the service runs, so the refresh broadcast is not missed. Its REFID
        // extra names the file the download was stored under.
        LocalBroadcastHelper.getInstance().registerReceiver(KryptoApplication.getInstance(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent);
            }
        }, ChatService.XMPP_REFRESH_ACTION, null);
        UploadDownloadService service = Robolectric.setupService(UploadDownloadService.class);
        // An incoming photo message built from the upload's reply.
        ChatMessage photo = new ChatMessage(4, "thumb-1", media.getString("DOWNLOAD_URL"), "sent.jpg",
                media.getString("FILESIZE"), "image/jpeg", null, null);
        service.processIncomingMsg(photo, friend.jid);

        // The download finishes off the test thread, so the test waits for the refresh broadcast.
        ContactsSignIn.waitFor(() -> !refreshed.isEmpty());
        String stored = refreshed.get(0).getStringExtra("REFID");
        File received = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/" + stored);
        // The downloaded file under the root's EncChat Images folder must equal the uploaded file
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(received.toPath()));
        // the chat's file row names the downloaded photo
        MediaItem row = ContactDatabase.getInstance(KryptoApplication.getInstance()).getFileRecord(stored, 1);
        assertEquals(friend.jid, row.jid);
        assertEquals("10", row.type);
    }

    @Test
    public void profilePhotoZoomShowsTheFriendsPhoto() throws Exception {
        // the friend's photo as the app keeps a downloaded avatar
        writeJpeg(AvatarImageLoader.getImageFile(friend.jid), Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        befriend();
        // the friend's profile screen, as a chat opens it; a tap on the photo opens the zoom viewer
        ProfileHome profile = Robolectric.buildActivity(ProfileHome.class, new Intent(KryptoApplication.getInstance(),
                ProfileHome.class).putExtra(ProfileHome.JID_EXTRA, friend.jid)).setup().get();
        // Clicking the photo should start the zoom viewer. The shadow records that start instead
        // of running it, so the test builds the viewer from the recorded intent.
        profile.findViewById(R.id.profile_photo).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImgViewZoom.class.getName(), open.getComponent().getClassName());
        ImgViewZoom zoom = Robolectric.buildActivity(ImgViewZoom.class, open).setup().get();
        // The viewer loads the image asynchronously. The wait holds until it shows a non-empty
        // bitmap less than 100 pixels high, so a drawable of any other size keeps the wait going.
        ContactsSignIn.waitFor(() -> zoom.imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) zoom.imageView.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) zoom.imageView.getDrawable()).getBitmap().getWidth() > 0
                && ((BitmapDrawable) zoom.imageView.getDrawable()).getBitmap().getHeight() < 100);
        Drawable shown = zoom.imageView.getDrawable();
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // 3 x height equals 2 x width keeps the photo's 120:80 ratio; for example, 120 wide by 80
        // high gives 240 on both sides.
        assertEquals(3 * bitmap.getHeight(), 2 * bitmap.getWidth());
        // fitted to the viewer's width
        float[] matrix = new float[9];
        zoom.imageView.getImageMatrix().getValues(matrix);
        // The X scale of the image matrix must equal the view's width divided by the bitmap's
        // width. For example, a 480-pixel-wide view showing the 120-pixel-wide bitmap scales by 4.
        assertEquals((float) zoom.imageView.getWidth() / bitmap.getWidth(), matrix[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void ownPhotoOpensInTheZoomViewerFromTheProfileScreen() throws Exception {
        // the own photo as the app keeps it
        DataAccessUtil.getInstance().saveProfilePhoto(KryptoApplication.getInstance(),
                Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888), false);
        AvatarImageLoader.initImageLoader(KryptoApplication.getInstance()); // as the main screen it is opened from left it
        ProfileRegistrationActivity profile = Robolectric.buildActivity(ProfileRegistrationActivity.class,
                new Intent().putExtra("JID", "60")).setup().get();
        profile.findViewById(R.id.profile_image_view).performClick();
        // Idles the main looper so that work posted by the click, such as showing the choice
        // dialog, runs before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        PhotoChoiceDialog choice = (PhotoChoiceDialog) profile.getSupportFragmentManager().findFragmentByTag("PhotoSelectionDialog");
        choice.getDialog().findViewById(R.id.viewPhoto).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImgViewZoom.class.getName(), open.getComponent().getClassName());

        ImgViewZoom zoom = Robolectric.buildActivity(ImgViewZoom.class, open).setup().get();
        ContactsSignIn.waitFor(() -> zoom.imageView.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) zoom.imageView.getDrawable()).getBitmap();
        // The own photo is shown at its saved 120 x 80 size.
        assertEquals(120, shown.getWidth());
        assertEquals(80, shown.getHeight());
    }

    @Test
    public void photoPickedInAChatIsPreviewedUprightByItsExifOrientation() throws Exception {
        befriend();
        // The chat screen's bind to ChatService is answered with the binder of a service set up
        // here, because Robolectric only delivers a bind that has been registered this way.
        shadowOf(KryptoApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(KryptoApplication.getInstance(), ChatService.class),
                Robolectric.setupService(ChatService.class).onBind(new Intent()));
        ConversationActivity_v3 chat = Robolectric.buildActivity(ConversationActivity_v3.class,
                new Intent(KryptoApplication.getInstance(), ConversationActivity_v3.class)
                        .putExtra("JID", friend.jid).putExtra("DISPLAY_NAME", "Bob")).setup().get();
        // a camera photo taken sideways: 120 x 80 pixels, EXIF says turn it 90 degrees
        File photo = new File(chat.getCacheDir(), "sideways.jpg");
        writeJpeg(photo, Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The menu click comes first so that the top_pop panel holding the choose-photo tile can
        // be reached.
        shadowOf(chat).clickMenuItem(5);
        chat.findViewById(R.id.top_pop).findViewById(TopPopGrid.TYPE_CHOOSE_PHOTO).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Answers the picker with a file uri to the sideways photo.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ContactsSignIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmImageDialog);
        ImageView preview = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_emotion);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // 80 x 120: the 90-degree EXIF turn swaps the stored 120 x 80, so the preview shows the
        // photo upright.
        assertEquals(80, shown.getWidth());
        assertEquals(120, shown.getHeight());
    }

    @Test
    public void aCameraPhotoIsTakenIntoTheAppsOwnStorage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelector selector = new ImageSelector(host);
        selector.selectImage(701);
        ShadowActivity.IntentForResult take = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        Uri output = take.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A content uri, so the camera app writes through the app's provider rather than to a
        // plain path.
        assertEquals("content", output.getScheme());
        // the camera app writes its 120 x 80 photo through the uri it is handed (the stream is left
        // open: closing its file descriptor needs java.io opened to Robolectric on this JDK)
        java.io.OutputStream out = host.getContentResolver().openOutputStream(output);
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.flush();
        // The file behind the selector's uri lies outside external storage, in the app's own
        // storage.
        assertFalse(selector.imageUri.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));

        final List<Bitmap> taken = new ArrayList<>();
        // The result intent is null, so the bitmap can only come from the uri the selector handed
        // to the camera.
        selector.onActivityResult(ImageSelector.REQUEST_CAMERA, Activity.RESULT_OK, null, new com.rensario.encchat.util.ImageItem() {
            @Override
            public void onBitmapReady() {
                taken.add(getBitmap());
            }
        });
        // onBitmapReady is expected to have been called exactly once by the time onActivityResult
        // returns.
        assertEquals(1, taken.size());
        // the photo as taken, 3 by 2
        assertEquals(taken.get(0).getWidth() * 2, taken.get(0).getHeight() * 3);
    }

    @Test
    public void uploadDownloadServiceFetchesAReceivedVoiceMessageFromTheApi() throws Exception {
        // a voice recording on the API, uploaded as the app uploads media
        File sent = new File(KryptoApplication.getInstance().getCacheDir(), "voice.mp3");
        // A short body beginning with an ID3 header; only its byte-for-byte round trip is checked.
        Files.write(sent.toPath(), new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0});
        JSONObject media = new JSONObject(ServerApi.uploadMedia(KryptoApplication.getInstance(), sent.getPath(),
                friend.jid + "@localhost", "localhost", null, "audio/mpeg", "1", "voice.mp3", false)).getJSONObject("MEDIA");

        List<Intent> refreshed = new ArrayList<>();
        LocalBroadcastHelper.getInstance().registerReceiver(KryptoApplication.getInstance(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed.add(intent);
            }
        }, ChatService.XMPP_REFRESH_ACTION, null);
        UploadDownloadService service = Robolectric.setupService(UploadDownloadService.class);
        ChatMessage voice = ChatMessage.createAudioFromFile("aud", media.getString("DOWNLOAD_URL"), "voice.mp3",
                media.getString("FILESIZE"), "audio/mpeg", null, "");
        service.processIncomingMsg(voice, friend.jid);

        ContactsSignIn.waitFor(() -> !refreshed.isEmpty());
        String stored = refreshed.get(0).getStringExtra("REFID");
        // The database maps the message's download URL to the stored name that the broadcast
        // reported.
        assertEquals(stored, DbFacade.getFileNameByUrl(KryptoApplication.getInstance(), voice.downloadUrl));
        // The file at the audio path that AudioProcessor gives for that name must equal the
        // uploaded bytes.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(AudioProcessor.getAudioFilePath(stored)).toPath()));
    }

    @Test
    public void aReceivedVideoIsKeptEncryptedWithNoPlainCopyLeft() throws Exception {
        // a video sent without end-to-end encryption, on the API
        File sent = new File(KryptoApplication.getInstance().getCacheDir(), "clip.mp4");
        // A short body beginning with an ftyp box header; only its bytes are compared.
        Files.write(sent.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        JSONObject media = new JSONObject(ServerApi.uploadMedia(KryptoApplication.getInstance(), sent.getPath(),
                friend.jid + "@localhost", "localhost", null, "video/mp4", "1", "clip.mp4", false)).getJSONObject("MEDIA");

        // A copy-on-write list, so waitFor can stream it while broadcasts append to it.
        List<JSONObject> reports = new CopyOnWriteArrayList<>();
        LocalBroadcastHelper.getInstance().registerReceiver(KryptoApplication.getInstance(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A report whose data extra is not valid JSON is skipped.
                    reports.add(new JSONObject(intent.getStringExtra("data")));
                } catch (Exception ignored) {
                }
            }
        }, ChatService.BIND_LISTENER_REFRESH_ACTION, null);
        // the chat service's job for the received video message
        ChatMessage video = ChatMessage.createVideo("thumb-1", media.getString("DOWNLOAD_URL"), "clip.mp4",
                media.getString("FILESIZE"), "video/mp4", null, "");
        // Nothing else is called on the processor, so creating it is what starts the job. The job
        // carries the friend's JID and the video message's JSON.
        new BackgroundProcessor(KryptoApplication.getInstance(), 1, BackgroundProcessor.MODE_MEDIA_UPLOAD, new JSONObject()
                .put("JID", friend.jid).put("JSON", video.getJson()).put("MSGID", "1").put("FILEID", "1").toString());

        // Waits for the first report with STATUS 11 and takes its REFID as the stored video's
        // name.
        ContactsSignIn.waitFor(() -> reports.stream().anyMatch(r -> r.optInt("STATUS") == 11));
        String stored = reports.stream().filter(r -> r.optInt("STATUS") == 11).findFirst().get().getString("REFID");
        // kept under the device's master key, and no plain copy stays on the shared storage
        byte[] kept = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Video/" + stored).toPath());
        // Decrypting the kept file with the master key must give the original bytes, which shows
        // the stored copy is the encrypted form.
        assertArrayEquals(Files.readAllBytes(sent.toPath()), CryptoUtils.aesCrypt(kept,
                new AesKey(new KeyManager(KryptoApplication.getInstance()).getMasterKey()), CryptoDirection.Decrypt));
        // Neither the tempEnc folder under the root nor the temp dir keeps a plain copy under that
        // name.
        assertFalse(new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "tempEnc/" + stored).exists());
        assertFalse(new File(DataAccessUtil.tempDir() + stored).exists());
    }
}
