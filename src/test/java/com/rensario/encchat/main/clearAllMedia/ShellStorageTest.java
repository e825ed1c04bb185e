/*
 * Checks the storage clean-up and the Manage storage screen against real files placed in the app's
 * image folder on Robolectric's external storage. The first test deletes one conversation's media
 * group and checks which files are left. The second stores a contact, a message and a file record
 * in the database, reloads the managers that read them, and reads the name shown on the first
 * storage row.
 */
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
        // The folder the app keeps chat images in: external storage root, then ROOT_DIR, then the
        // images subfolder.
        File images = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/");
        images.mkdirs();
        File stored = new File(images, "IMG_1.jpg");
        // The sent copy has the stored name with "send" appended, so deleting IMG_1.jpg must also
        // remove IMG_1.jpgsend.
        File sent = new File(images, "IMG_1.jpgsend");
        // A file of another conversation in the same folder; it must survive, so the delete has to
        // match by name, not by folder.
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

    /** Manage storage names the chat whose files each row holds. */
    @Test
    public void storageRowNamesItsChat() throws Exception {
        com.rensario.encchat.app.ContactDatabase db = com.rensario.encchat.app.ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
        String alice = "alice" + com.rensario.encchat.app.AppConfig.HOLDER_VALUE_E;
        db.saveContact(alice, "60123", "+60123", "", "Alice_PNB", "Mobile", "0", "00:00:00", "");
        // The contact manager holds contacts in memory, so it has to reload before the
        // conversation list can name the chat.
        com.rensario.encchat.contact.ContactManager.getInstance().reload();
        db.insertMessageAt(false, alice, "m1", "0", "00", "{\"ct\":\"hi\",\"mt\":\"txt\"}", false, new java.util.Date(), null, null, null);
        com.rensario.encchat.contact.ConversationListManager.getInstance().loadConversations();
        File images = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/");
        images.mkdirs();
        // 1024 bytes, so the file has a nonzero size on disk.
        java.nio.file.Files.write(new File(images, "IMG_3.jpg").toPath(), new byte[1024]);
        db.insertFile(alice, 4, "IMG_3.jpg", "IMG_3.jpg", "", null);

        ManageStorage screen = org.robolectric.Robolectric.buildActivity(ManageStorage.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) screen.findViewById(com.rensario.encchat.app.R.id.lst_isbox);
        // Builds the first row straight from the adapter without laying out the list; the stored
        // name Alice_PNB is expected to show as Alice.
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        org.junit.Assert.assertEquals("Alice", ((android.widget.TextView) row.findViewById(com.rensario.encchat.app.R.id.txtNameConversation)).getText().toString());
    }
}
