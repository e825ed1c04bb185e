package com.rensario.ec.encchat.util.img;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.profile.ProfileHome;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.api.Backend;

/** The zoom viewers, the photo picker (crop, EXIF rotation) and the media upload and download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ScreensMediaTest {
    private Backend.Account friend;

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        ContactsSignIn.signIn();
        friend = ContactsSignIn.newFriend();
    }

    private static void writeJpeg(File file, Bitmap bitmap) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void profilePhotoZoomShowsTheFriendsPhoto() throws Exception {
        // the friend's photo as the app keeps a downloaded avatar
        writeJpeg(AvatarImageLoader.getImageFile(friend.jid), Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888));
        Intent open = new Intent(KryptoApplication.getInstance(), ImgViewZoom.class)
                .putExtra(ProfileHome.FILE_TYPE_KEY, 20).putExtra(ProfileHome.JID_KEY, friend.jid);
        ImgViewZoom zoom = Robolectric.buildActivity(ImgViewZoom.class, open).setup().get();
        ContactsSignIn.waitFor(() -> zoom.imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) zoom.imageView.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) zoom.imageView.getDrawable()).getBitmap().getWidth() > 0
                && ((BitmapDrawable) zoom.imageView.getDrawable()).getBitmap().getHeight() < 100);
        Drawable shown = zoom.imageView.getDrawable();
        assertTrue(shown instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        assertEquals(3 * bitmap.getHeight(), 2 * bitmap.getWidth());
    }
}
