/*
 * Holds one process-wide MediaPlayer and adds a current-track label and an optional stop callback
 * to it. getInstance reuses the existing player, while getInstanceWithCallback releases any
 * existing one and replaces it. The callback is static, so it outlives the player instance it was
 * registered with until clearCallback is called.
 */
package com.rensario.encchat.app;

import android.media.MediaPlayer;

public class AppMediaPlayer extends MediaPlayer {

	public static final String TAG = "MediaPlayerSingleton";
	private static AppMediaPlayer instance = null;
	private String currentTrack = "";
	private static PlaybackCallback callback = null;

	private AppMediaPlayer() {

	}

	/* return the instance of the player */
	public static synchronized AppMediaPlayer getInstance() {
		if (instance == null) {
			instance = new AppMediaPlayer();
		}
		return instance;
	}

	/* return instance of the player with callback object */
	public static synchronized AppMediaPlayer getInstanceWithCallback(
			PlaybackCallback cb) {
		if (instance != null) {
			instance.release();
		}
		instance = new AppMediaPlayer();
		callback = cb;
		return instance;
	}

	/**
	 * start needs a data source already set and prepared, as MediaPlayer requires; the label is
	 * set only after start returns.
	 */
	public void play(String track) {
		setVolume(1.0f, 1.0f);
		start();
		currentTrack = track;
	}

	public String getCurrentTrack() {
		return currentTrack;
	}

	/**
	 * The callback fires only if audio was actually playing. reset returns the player to idle, so
	 * it must be given a source and prepared again before the next play.
	 */
	public void stopPlayback() {
		if (isPlaying()) {
			stop();
			if (callback != null) {
				callback.onPlaybackStopped();
			}
		}
		reset();
		currentTrack = "";
	}

	/* clear the reference of callback object */
	public void clearCallback() {
		callback = null;
	}
}
