/*
 * Tests TimedDiskCache expiry and ImageLoader's recovery from a download that breaks off. The
 * first two tests save a small entry and fetch it with get, where maxAge counts in seconds: 1 with
 * a 1.2 s wait, and 60 with a file backdated 120 s. They check both plain expiry and how a
 * restarted cache judges a file it sees for the first time. The third test serves a PNG over two
 * local HTTP connections, cuts the first short, and loads the same URL twice with the memory cache
 * cleared, expecting a second request and a complete cached file.
 */
package com.dralafen.disk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.rensario.encchat.adapters.ImageLoader;
import com.rensario.encchat.app.AppSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibsTimedDiskCacheTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String URI = "http://127.0.0.1/media/avatar.png";

    @Test
    public void entryIsServedUntilItsAgePassesMaxAge() throws Exception {
        // With maxAge 1, the 1.2 s sleep below puts the entry past its age.
        TimedDiskCache cache = new TimedDiskCache(folder.newFolder("cache"), 1);
        assertTrue(cache.save(URI, new ByteArrayInputStream("image bytes".getBytes()), null));

        File fresh = cache.get(URI);
        assertTrue(fresh.exists());
        assertEquals("image bytes", new String(Files.readAllBytes(fresh.toPath())));

        Thread.sleep(1200);
        File expired = cache.get(URI);
        // An expired entry comes back as a File that doesn't exist, not as null.
        assertFalse(expired.exists());
    }

    @Test
    public void fileSeenFirstAfterRestartAgesByItsDiskTime() throws Exception {
        File dir = folder.newFolder("cache");
        // Saved through one instance so the next instance meets the file only on disk.
        new TimedDiskCache(dir, 60).save(URI, new ByteArrayInputStream("old".getBytes()), null);

        TimedDiskCache restarted = new TimedDiskCache(dir, 60);
        File file = restarted.get(URI);
        assertTrue(file.exists());
        file.setLastModified(System.currentTimeMillis() - 120 * 1000L);
        // the first look remembered the earlier disk time, so the entry is still served
        assertTrue(restarted.get(URI).exists());

        // A third instance reads the backdated time on its first look: 120 s against a maxAge of
        // 60, so the entry counts as expired.
        TimedDiskCache restartedAgain = new TimedDiskCache(dir, 60);
        assertFalse(restartedAgain.get(URI).exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images decoded as on a phone
    public void imageWhoseDownloadBreaksOffIsFetchedAgain() throws Exception {
        // i * 7919 varies the colour from pixel to pixel, so the PNG has enough bytes that half of
        // it is an incomplete image.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            picture.setRGB(i % 64, i / 64, i * 7919);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port, read back through getLocalPort.
        ServerSocket server = new ServerSocket(0);
        AtomicInteger served = new AtomicInteger();
        // the first download's connection is reset halfway through, the next one gets the whole image
        new Thread(() -> {
            try {
                for (int i = 0; i < 2; i++) {
                    Socket socket = server.accept();
                    served.incrementAndGet();
                    // Reads the request before answering, without parsing it.
                    socket.getInputStream().read(new byte[4096]);
                    OutputStream out = socket.getOutputStream();
                    // Content-Length always states the full size, so the first response ends short
                    // of what it declares.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + image.length + "\r\n\r\n").getBytes());
                    out.write(image, 0, i == 0 ? image.length / 2 : image.length);
                    out.flush();
                    Thread.sleep(300);
                    // SO_LINGER on with a zero timeout makes close reset the first connection; the
                    // second closes normally.
                    socket.setSoLinger(i == 0, 0);
                    socket.close();
                }
            } catch (Exception ignored) {
            }
        }).start();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/map.png";

        for (int load = 0; load < 2; load++) {
            ImageLoader.clearCache(); // as after a restart: the memory cache is empty
            CountDownLatch done = new CountDownLatch(1);
            // The subclass only counts down the latch, so the constructor must be what starts the
            // load.
            new ImageLoader(RuntimeEnvironment.getApplication(), url) {
                @Override
                public void onLoadFinished() {
                    done.countDown();
                }
            };
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
        server.close();
        // Two accepted connections show that the broken first download was not used as the cached
        // image.
        assertEquals(2, served.get());
        // The cached file is named by the URL's hashCode inside AppSettings.tempDirectory.
        File cached = new File(AppSettings.tempDirectory, String.valueOf(url.hashCode()));
        assertTrue(java.util.Arrays.equals(image, Files.readAllBytes(cached.toPath())));
    }
}
