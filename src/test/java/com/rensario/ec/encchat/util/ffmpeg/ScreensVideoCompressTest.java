/*
 * Runs FFmpegWrapper against a real ffmpeg on the host. The first test generates a one-second
 * 640x480 clip with the ffmpeg command line and requires that process to exit with code 0. It then
 * sets up, probes and compresses with the wrapper, and checks the output's size and the callback
 * events. The second test calls compressVideo without setup and expects a single onError and no
 * onDone.
 */
package com.rensario.ec.encchat.util.ffmpeg;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A video picked for sending is compressed by the app's ffmpeg helper to 420x320. */
@RunWith(RobolectricTestRunner.class)
public class ScreensVideoCompressTest {

    @Test
    public void largeVideoIsCompressedTo420x320() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File input = new File(context.getCacheDir(), "picked.mp4");
        File output = new File(context.getCacheDir(), "compressed.mp4");
        // A one-second 640x480 clip with sound, as a camera would leave it.
        Process make = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-f", "lavfi", "-i", "testsrc=size=640x480:rate=24",
                "-f", "lavfi", "-i", "sine", "-t", "1", "-pix_fmt", "yuv420p", input.getPath()).redirectErrorStream(true).start();
        // The merged output must be drained, or the process can block on a full pipe before
        // waitFor returns.
        make.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
        assertEquals(0, make.waitFor());

        // The app picks its ffmpeg build by the device's CPU; this device is a 32-bit x86 one.
        String hostArch = System.getProperty("os.arch");
        // os.arch is a property of the whole JVM, so it is restored in finally even if setup
        // throws, and later tests never see the fake value.
        System.setProperty("os.arch", "i686");
        FFmpegWrapper wrapper = new FFmpegWrapper();
        try {
            wrapper.setup(context);
        } finally {
            System.setProperty("os.arch", hostArch);
        }
        assertEquals(640, wrapper.getVideoInfo(context, input.getPath()).size.x);
        final ArrayList<String> events = new ArrayList<>();
        // The assertions that follow expect compressVideo to have finished and called onDone by
        // the time it returns.
        wrapper.compressVideo(context, input.getPath(), output.getPath(), new CompressCallback() {
            public void onDone() { events.add("done"); }
            public void onProgress(int progress) { }
            public void onError(String error) { events.add("error " + error); }
        });

        assertTrue(output.length() > 0);
        VideoInfo compressed = wrapper.getVideoInfo(context, output.getPath());
        assertEquals(420, compressed.size.x);
        assertEquals(320, compressed.size.y);
        // Exactly one done event and no error.
        assertEquals(Arrays.asList("done"), events);
    }

    @Test
    public void aCompressionWhoseFfmpegDoesNotStartReportsAnError() {
        // ffmpeg not installed (setup not run), so the process cannot start
        Context context = RuntimeEnvironment.getApplication();
        final ArrayList<String> events = new ArrayList<>();
        new FFmpegWrapper().compressVideo(context, new File(context.getCacheDir(), "picked.mp4").getPath(),
                new File(context.getCacheDir(), "compressed.mp4").getPath(), new CompressCallback() {
            public void onDone() { events.add("done"); }
            public void onProgress(int progress) { }
            public void onError(String error) { events.add("error"); }
        });
        assertEquals(Arrays.asList("error"), events);
    }
}
