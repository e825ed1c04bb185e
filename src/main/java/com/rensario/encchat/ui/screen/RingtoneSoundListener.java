/*
 * Dialog item handler that previews and saves one of five bundled tones. On each tap it stops any
 * running preview and creates a MediaPlayer for the tone at the chosen index. It then releases the
 * old player, plays the new one once, and saves the tapped title. The title becomes the group
 * (MUC) tone when isSoundOn is true, or the normal tone otherwise, and this is the only difference
 * between the two branches.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;
import android.media.MediaPlayer;

import com.rensario.encchat.app.R;

class RingtoneSoundListener implements DialogInterface.OnClickListener {
    final NotificationSettings settings;
    final boolean isSoundOn;
    final CharSequence[] titles;

    RingtoneSoundListener(NotificationSettings settings, boolean isSoundOn, CharSequence[] titles) {
        this.settings = settings;
        this.isSoundOn = isSoundOn;
        this.titles = titles;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A running preview is stopped first, so two tones never play over each other.
        if(this.settings.previewPlayer.isPlaying()) {
            this.settings.previewPlayer.stop();
        }
        // The old player is kept so it can be released once a new one replaces it, leaving one
        // live player on the settings screen.
        final MediaPlayer previous = this.settings.previewPlayer;

        if(this.isSoundOn) {
            // Indexes 0 to 4 map to calm, happy_ending, spring_time, sweet and victory, so titles
            // must list the tones in that order for the saved title to match the tone played.
            switch(which) {
                case 0:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.calm);
                    break;
                case 1:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.happy_ending);
                    break;
                case 2:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.spring_time);
                    break;
                case 3:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.sweet);
                    break;
                case 4:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.victory);
            }

            // A player is released only when a new one was created; if the index matched no case,
            // previewPlayer still holds the previous one.
            if(this.settings.previewPlayer != previous) {
                previous.release();
            }

            // Stream type 3 is AudioManager.STREAM_MUSIC, so the preview follows the media volume.
            this.settings.previewPlayer.setAudioStreamType(3);
            this.settings.previewPlayer.setLooping(false);
            this.settings.previewPlayer.start();
            // The title is trimmed before saving, so spaces around the list labels are not stored.
            this.settings.ringtonePrefs.setMucRingtone(this.titles[which].toString().trim());
        } else {
            switch(which) {
                case 0:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.calm);
                    break;
                case 1:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.happy_ending);
                    break;
                case 2:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.spring_time);
                    break;
                case 3:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.sweet);
                    break;
                case 4:
                    this.settings.previewPlayer = MediaPlayer.create(this.settings, R.raw.victory);
            }

            if(this.settings.previewPlayer != previous) {
                previous.release();
            }

            this.settings.previewPlayer.setAudioStreamType(3);
            this.settings.previewPlayer.setLooping(false);
            this.settings.previewPlayer.start();
            this.settings.ringtonePrefs.setJuzChatRingtone(this.titles[which].toString().trim());
        }

    }
}
