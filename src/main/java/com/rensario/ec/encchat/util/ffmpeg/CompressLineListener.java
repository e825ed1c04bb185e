/*
 * Turns each output line of a running ffmpeg transcode into callback events: progress from frame
 * lines, done, and error. The percentage is stored in the wrapper's progress field, so only rising
 * values reach the callback.
 */
package com.rensario.ec.encchat.util.ffmpeg;

import com.rensario.encchat.util.AppLogger;

class CompressLineListener implements LineListener {
    final CompressCallback callback;
    final double duration;
    final FFmpegWrapper wrapper;

    CompressLineListener(FFmpegWrapper wrapper, CompressCallback callback, double duration) {
        this.wrapper = wrapper;
        this.callback = callback;
        this.duration = duration;
    }

    @Override
    public void onLine(String line) {
        AppLogger.logDebug("FFmpegHelper", "Class(FFmpegHelper) - Method(onNewLine) - Line(272): Compress line: " + line);

        if (callback != null) {
            System.out.println(line);

            if (line.startsWith("frame")) {
                // Takes the text from one character past "time=" up to the space before
                // "bitrate=", and parseTime turns it into seconds.
                String time = line.substring(line.indexOf("time=") + 6, line.indexOf("bitrate=") - 1);
                double processed = wrapper.parseTime(time);
                AppLogger.logDebug("FFmpegHelper", "Class(FFmpegHelper) - Method(onNewLine) - Line(278): Processed: " + processed);

                // Gives the percent of the source duration processed, so 30 s of 120 s gives 25.
                // Values above 100 are capped at 100.
                int percent = (int) (processed * 100 / duration);
                if (percent > wrapper.progress) {
                    wrapper.progress = percent;
                    if (wrapper.progress > 100) wrapper.progress = 100;
                    callback.onProgress(wrapper.progress);
                }
            }

            if (line.startsWith("video")) {
                callback.onDone();
            }

            // This check runs independently of the ones above, so one line can raise both onDone
            // and onError.
            if (line.contains("Error") || line.contains("error")) {
                callback.onError(line);
            }
        }


    }
}
