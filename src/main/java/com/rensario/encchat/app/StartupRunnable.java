/*
 * Creates an FFmpegWrapper and runs its setup with the application context; the wrapper is not
 * kept after run returns.
 */
package com.rensario.encchat.app;

import com.rensario.ec.encchat.util.ffmpeg.FFmpegWrapper;

class StartupRunnable implements Runnable {
    final MainActivity activity;

    StartupRunnable(MainActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        FFmpegWrapper ffmpeg = new FFmpegWrapper();
        ffmpeg.setup(activity.getApplicationContext());
    }
}
