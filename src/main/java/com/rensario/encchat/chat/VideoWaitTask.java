/*
 * Polls on a background thread until a video file appears, then fires exactly one VideoProcessor
 * callback: onFileReady when checkFileExists succeeds, or onLoadFailed on timeout or after ten
 * polls.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;

class VideoWaitTask implements Runnable {
    final VideoProcessor processor;
    final Context context;
    final String path;
    final String key;

    VideoWaitTask(VideoProcessor videoProcessor, Context context, String path, String key) {
        this.processor = videoProcessor;
        this.context = context;
        this.path = path;
        this.key = key;
    }

    @Override
    public void run() {
        // Each round sleeps 100 ms, checks, then sleeps 2 s, so ten rounds give up after roughly
        // 21 seconds.
        int attempts = 10;
        while (attempts > 0) {
            attempts--;
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                AppLogger.logError("VideoProcessor", "eee:" + e);
            }
            if (this.processor.checkFileExists(this.context, this.path)) {
                this.processor.onFileReady();
                return;
            } else if (this.key != null && System.currentTimeMillis() - DbFacade.getFileTimestamp(this.context, this.key) > VideoProcessor.THUMB_WAIT_TIMEOUT_MS) {
                this.processor.onLoadFailed();
                return;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    AppLogger.logError("AudioProcessor", "eee:" + e);
                }
            }
        }
        this.processor.onLoadFailed();
    }
}
