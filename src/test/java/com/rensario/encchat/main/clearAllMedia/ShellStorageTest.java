package com.rensario.encchat.main.clearAllMedia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.rensario.encchat.app.ShellTestApplication;
import com.rensario.encchat.util.DataAccessUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * Storage clean-up removes a conversation's media: the stored image and its sent copy go, the
 * other conversation's image stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class ShellStorageTest {

    @Test
    public void deletingAConversationsMediaRemovesItsFiles() throws Exception {
        File images = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/");
        images.mkdirs();
        File stored = new File(images, "IMG_1.jpg");
        File sent = new File(images, "IMG_1.jpgsend");
        File other = new File(images, "IMG_2.jpg");
        assertTrue(stored.createNewFile() && sent.createNewFile() && other.createNewFile());

        MediaFile image = new MediaFile();
        image.setType(4);
        image.setSystemFileName("IMG_1.jpg");
        image.setJid("alice@localhost");
        image.setFileId("1");
        ArrayList<MediaFile> files = new ArrayList<MediaFile>();
        files.add(image);
        StorageHelper.getInstance(RuntimeEnvironment.getApplication()).deleteGroup(new MediaGroup("alice", files, 0, "alice@localhost"));

        assertFalse(stored.exists());
        assertFalse(sent.exists());
        assertTrue(other.exists());
    }
}
