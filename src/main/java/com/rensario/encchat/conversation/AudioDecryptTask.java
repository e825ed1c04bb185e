/*
 * Worker that reads the playable duration of an unencrypted audio message. It resolves the stored
 * file name from the media key, stores the duration in seconds in transferredBytes and clears the
 * binder's decrypting flag. It then starts AudioRefreshTask on another new thread.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;

import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.AudioProcessor;

class AudioDecryptTask implements Runnable {
    final AudioItemBinder binder;
    final ConversationContentData audio;
    final Activity activity;

    AudioDecryptTask(AudioItemBinder b, ConversationContentData a, Activity _act) {
        binder = b;
        audio = a;
        activity = _act;
    }

    @Override
    public void run() {
        String fullPath = audio.getMessage().refId;
        String displayName = audio.mediaKey;
        String fileName = DbFacade.getFileNameByFileId(
                activity,
                displayName);
        // A null lookup result means no stored name was found, so the message refId is used as the
        // file name instead.
        fileName = fileName == null ? fullPath : fileName;
        String file = AudioProcessor.getAudioFilePath(fileName);
        long duration = DataAccessUtil.getInstance().getAudioDurationSeconds(file);
        //WHEN SUCCESSFULLY GET THE DURATION, UPDATE AUDIO VIEW
        audio.transferredBytes = duration;
        binder.decrypting = false;
        new Thread(new AudioRefreshTask(this)).start();
    }
}
