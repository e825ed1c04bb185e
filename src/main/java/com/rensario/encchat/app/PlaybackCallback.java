/*
 * Single-method hook that AppMediaPlayer calls when it stops audio that was playing.
 */
package com.rensario.encchat.app;

public interface PlaybackCallback {

	public void onPlaybackStopped();
}
