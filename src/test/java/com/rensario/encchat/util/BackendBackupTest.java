/*
 * Signs in a fresh account and writes a five-byte backup file into the app's backup folder on
 * external storage. It uploads that file with its master key, then asks for the key file back
 * twice, once with the account's password and once with another. The right password must return
 * exactly those bytes, and the wrong one an empty array.
 */
package com.rensario.encchat.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.Backend;

/** The backup file goes up with its master key and comes back only for the account's password. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendBackupTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    @Test
    public void backupFileRoundTrip() throws Exception {
        BackendSignIn.signIn(Backend.newAccount(BackendSignIn.api(), "111111"));
        File folder = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "backup/");
        folder.mkdirs();
        byte[] data = {1, 2, 3, 4, 5};
        try (FileOutputStream out = new FileOutputStream(new File(folder, "BK_1"))) {
            out.write(data);
        }
        // The file is written into the backup folder before the upload, which is given only the
        // name BK_1. The reply's RESULT must echo that name.
        JSONObject result = new JSONObject(ServerApi.uploadBackupFile(BackendSignIn.context(), "BK_1", "master"));
        assertEquals("BK_1", result.getString("RESULT"));
        assertArrayEquals(data, ServerApi.requestKeyFile(BackendSignIn.context(), "111111"));
        assertEquals(0, ServerApi.requestKeyFile(BackendSignIn.context(), "another").length);
    }
}
