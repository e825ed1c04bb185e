package com.dralafen.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibsTimedDiskCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String URI = "http://127.0.0.1/media/avatar.png";

    @Test
    public void entryIsServedUntilItsAgePassesMaxAge() throws Exception {
        TimedDiskCache cache = new TimedDiskCache(folder.newFolder("cache"), 1);
        assertTrue(cache.save(URI, new ByteArrayInputStream("image bytes".getBytes()), null));

        File fresh = cache.get(URI);
        assertTrue(fresh.exists());
        assertEquals("image bytes", new String(Files.readAllBytes(fresh.toPath())));

        Thread.sleep(1200);
        File expired = cache.get(URI);
        assertFalse(expired.exists());
    }

    @Test
    public void fileSeenFirstAfterRestartAgesByItsDiskTime() throws Exception {
        File dir = folder.newFolder("cache");
        new TimedDiskCache(dir, 60).save(URI, new ByteArrayInputStream("old".getBytes()), null);

        TimedDiskCache restarted = new TimedDiskCache(dir, 60);
        File file = restarted.get(URI);
        assertTrue(file.exists());
        file.setLastModified(System.currentTimeMillis() - 120 * 1000L);
        // the first look remembered the earlier disk time, so the entry is still served
        assertTrue(restarted.get(URI).exists());

        TimedDiskCache restartedAgain = new TimedDiskCache(dir, 60);
        assertFalse(restartedAgain.get(URI).exists());
    }
}
