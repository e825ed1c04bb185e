/*
 * Audio screen click handler. It resets the player, toggles playback and the play UI from the
 * resumed flag, flips that flag, then broadcasts the self-destruct audio played action with an
 * empty bundle.
 */
package com.rensario.encchat.app;

import android.os.Bundle;
import android.view.View;

import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.ui.screen.GalleryViewPagerActivity;

class GalleryClickListener implements android.view.View.OnClickListener {

    final AudioRecord activity;

    GalleryClickListener(AudioRecord audioRecord) {
        super();
        activity = audioRecord;
    }

    public void onClick(View v) {
        activity.player.reset();
        activity.togglePlayback(activity.resumed);
        activity.updatePlayUi(activity.resumed);
        // The flag is flipped after both calls, so they see its value from before the click.
        activity.resumed = !activity.resumed;

        Bundle bundle = new Bundle();
        LocalBroadcastHelper.getInstance().sendBroadcast(activity.getApplicationContext(), GalleryViewPagerActivity.SELFDESTRUCT_AUDIO_PLAYED_ACTION, bundle);
    }
}
