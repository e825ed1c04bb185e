/*
 * Handed to FileCleaner by SelfDestructHelper.deleteMedia. It broadcasts REFRESH_MEDIA_COUNT with
 * the message's media ref id under "value", then stops the shared AppMediaPlayer if it is playing
 * this message.
 */
package com.rensario.encchat.conversation.history;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.app.AppMediaPlayer;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

final class MediaCountRefreshRunnable implements Runnable {
    final SelfDestructMessage msg;
    final Context context;

    MediaCountRefreshRunnable(SelfDestructMessage msg, Context context) {
        this.msg = msg;
        this.context = context;
    }

    @Override
    public void run() {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("value", this.msg.getMediaRefId());
        LocalBroadcastHelper.getInstance().sendBroadcast(this.context, "REFRESH_MEDIA_COUNT", dataBundle);
        AppMediaPlayer player = AppMediaPlayer.getInstance();
        if (player.isPlaying()) {
            String audioRefId = player.getCurrentTrack();
            // The current track is matched against the message id, not the media ref id; a null
            // track never matches.
            if (audioRefId != null && audioRefId.equals(this.msg.getMsgId())) {
                player.stopPlayback();
            }
        }
    }
}
