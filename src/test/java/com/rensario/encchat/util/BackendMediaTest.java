/*
 * Signs in one account, writes a small text file into the app's cache and uploads it as media
 * addressed to a second account's jid at localhost. The MEDIA part of the reply must give the
 * file's size and a DOWNLOAD_URL whose fetched text is that content.
 */
package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.Backend;

/** A file sent to a friend is uploaded and comes back from the URL the upload returns. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendMediaTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    @Test
    public void uploadThenDownload() throws Exception {
        Backend.Account friend = Backend.newAccount(BackendSignIn.api(), "222222");
        BackendSignIn.signIn(Backend.newAccount(BackendSignIn.api(), "111111"));
        File file = new File(BackendSignIn.context().getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("media bytes".getBytes("UTF-8"));
        }
        JSONObject media = new JSONObject(ServerApi.uploadMedia(BackendSignIn.context(), file.getPath(),
                friend.jid + "@localhost", "localhost", null, "text/plain", "1", "note.txt", false)).getJSONObject("MEDIA");
        // "media bytes" is 11 bytes in UTF-8, hence FILESIZE 11. The fetched text is expected to
        // end with a newline after those bytes.
        assertEquals("11", media.getString("FILESIZE"));
        assertEquals("media bytes\n", new CustomHttpClient().fetchUrl(media.getString("DOWNLOAD_URL")));
    }
}
