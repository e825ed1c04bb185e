package com.rensario.encchat.conversation;

import android.media.MediaPlayer;

/**
 * MediaPlayer completion hook bound to one message. When playback ends it calls stopPlaying for
 * that message, then clears the activity's lastAudioMessage.
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final ConversationActivity_v3 activity;
    private final ConversationContentData message;

    PlaybackCompletionListener(ConversationActivity_v3 activity, ConversationContentData message) {
        this.activity = activity;
        this.message = message;
    }

    public void onCompletion(MediaPlayer mp) {
        activity.stopPlaying(message);
        activity.lastAudioMessage = null;
    }
}
