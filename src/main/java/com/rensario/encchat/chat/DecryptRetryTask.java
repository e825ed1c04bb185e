/*
 * Polls up to ten times for stored audio for jid. Once it appears, the task calls clear on the
 * processor. It calls release if the audio never appears, or if the timeKey file turns out to be
 * older than thirty minutes.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;

class DecryptRetryTask implements Runnable {

    final AudioProcessor processor;
    final Context context;
    final String jid;
    final String timeKey;

    DecryptRetryTask(AudioProcessor processor, Context context, String jid, String timeKey) {
        this.processor = processor;
        this.context = context;
        this.jid = jid;
        this.timeKey = timeKey;
    }

    @Override
    public void run() {
        // Each pass waits 100 ms, plus 2 s more while no audio is stored, so the whole loop lasts
        // at most about 21 s before falling through to release.
        int maxDecryptCount = 10;
        while (maxDecryptCount > 0) {
            maxDecryptCount--;
            try {
                Thread.sleep(100);
            } catch (Exception exDecryptDelay) {
                AppLogger.logError("AudioProcessor", "eee:" + exDecryptDelay);
            }

            if (!processor.hasStoredAudio(context, jid)) {
                if (timeKey != null) {
                    long keyTime = DbFacade.getFileTimestamp(context, timeKey);
                    // give up after 30 minutes
                    if (System.currentTimeMillis() - keyTime > 1800000L) {
                        processor.release();
                        return;
                    }
                }
                try {
                    Thread.sleep(2 * 1000);
                } catch (Exception exTimeBackoff) {
                    AppLogger.logError("AudioProcessor", "eee:" + exTimeBackoff);
                }
                continue;
            }

            // Audio is now present for this jid, so the processor is cleared rather than released,
            // and the task ends.
            processor.clear();
            return;
        }
        processor.release();
    }
}
