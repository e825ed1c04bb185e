/*
 * Dialog fragment for recording a voice message in a conversation. RecordTouchListener handles
 * hold-to-talk, RecordTickRunnable drives the once-a-second progress, and RecordKeyListener
 * handles Back. onCreate picks an output path from the current time, and tryStartRecording
 * prepares and starts a MediaRecorder on that path. stopRecording stops the recorder,
 * sendRecording passes the path and conversation id to the hosting ConversationActivity_v3, and
 * releaseRecorder frees the recorder. The package-private fields are shared by these helpers, and
 * the sent flag keeps a file from being sent twice.
 */
package com.rensario.encchat.ui.emoji;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.encchat.analytics.AnalyticsTracker;
import com.rensario.enc.sip.CallManager;
import com.rensario.enc.sip.ForegroundService;
import com.rensario.encchat.app.AppMediaPlayer;
import com.rensario.encchat.app.R;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;

import java.io.File;
import java.io.IOException;

public class VoiceRecordDialog extends DialogFragment {

	public final static String TAG = "AudioRecordDialog";
	public static final int STATE_IDLE = 0;
	public static final int STATE_RECORDING = 1;
	public static final int STATE_CANCELLED = 2;
	/**
	 * Matches the tick limit, since the progress bar maximum is 30000 / 1000 = 30 steps.
	 */
	private static final int MAX_DURATION_MS = 30000;
	private static final int START_DELAY_MS = 100;
	private static final int ONE_SECOND_MS = 1000;
	/**
	 * Seconds shown so far; reset on each press and advanced by RecordTickRunnable.
	 */
	int elapsedTicks = 0;
	TextView progressText;
	ProgressBar progressBar;
	private MediaRecorder audioRecorder = null;
	ConversationActivity_v3 activity;
	private String jid = null;
	/**
	 * Set once in onCreate, so every press in one dialog writes to the same path.
	 */
	String filePath = null;
	/**
	 * Press and release times in ms from System.currentTimeMillis; both are zeroed after a
	 * rejected clip.
	 */
	long touchDownTime = 0;
	long touchUpTime = 0;
	Button recordButton;
	TextView closeText;
	/**
	 * Starts true, so sendRecording does nothing until a press resets it to false. It becomes true
	 * again after sending or cancelling.
	 */
	boolean sent = true;
	/**
	 * True while the touch listener treats the recording as live; RecordKeyListener reads it to
	 * block Back.
	 */
	boolean recording;
	/**
	 * Set when a running call service prevented recording.
	 */
	boolean serviceBound;
	/**
	 * Raised for 300 ms after each release.
	 */
	boolean touchLocked = false;
	private AnalyticsTracker analytics;

	RecordStateListener stateListener;

	Handler handler;

	private View.OnTouchListener touchListener = new RecordTouchListener(this);

	public void setStateListener(RecordStateListener listener) {
		this.stateListener = listener;
	}

	/**
	 * A single shared instance, so removeCallbacks with it cancels any pending tick.
	 */
	public Runnable tickRunnable = new RecordTickRunnable(this);

	/**
	 * The path is the external storage root, then DataAccessUtil.ROOT_DIR, an audio folder, and
	 * the current time in ms. createNoMediaFile runs only when mkdirs actually creates the folder,
	 * which happens once per folder.
	 */
	private void createOutputFile() {
		filePath = Environment.getExternalStorageDirectory()
				+ DataAccessUtil.ROOT_DIR + "EncChat Audio/"
				+ System.currentTimeMillis() + ".mp3";
		AppLogger.logInfo(TAG, "createNewFile mFileName: " + filePath);
		File file = new File(filePath);
		if (file.getParentFile().mkdirs()) {
			DataAccessUtil.createNoMediaFile(file.getParentFile());
		}
	}

	/**
	 * Compares raw screen coordinates with strict bounds, so a point exactly on an edge counts as
	 * outside. A 50x40 button at (100, 200) contains (120, 220) but not (100, 220).
	 */
	final boolean isTouchInside(float x, float y, View view) {
		int[] coordinates = new int[2];
		view.getLocationOnScreen(coordinates);
		return coordinates[0] + view.getWidth() > x
				&& coordinates[1] + view.getHeight() > y
				&& coordinates[0] < x && coordinates[1] < y;
	}

	/**
	 * Configures in the order MediaRecorder requires: source, format, encoder, file, then prepare.
	 * The 30 s maximum duration makes the recorder stop on its own.
	 */
	private void prepareRecorder() throws IOException {
		audioRecorder = new MediaRecorder();
		audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		audioRecorder.setOutputFile(filePath);
		audioRecorder.setMaxDuration(MAX_DURATION_MS);
		audioRecorder.prepare();
	}

	/**
	 * When the foreground call service is running, it refuses and shows the on-call dialog.
	 * Otherwise it tries up to 21 times: a playing shared player is stopped and reset, and once it
	 * is not playing the recorder starts and true is returned. If the player is still playing
	 * after all tries, or setup throws, an error toast is shown and false is returned.
	 */
	final boolean tryStartRecording() {
		serviceBound = false;
		CallManager m = CallManager.getInstance(activity);
		if (m.isServiceRunning(ForegroundService.class, activity)) {
			serviceBound = true;
			m.showOnCallDialog(activity);
		} else {
			try {
				MediaPlayer mPlayer = AppMediaPlayer.getInstance();
				int tries = 0;
				do {
					if ((mPlayer.isPlaying())) {
						mPlayer.stop();
						mPlayer.reset();
					} else {
						prepareRecorder();
						audioRecorder.start();
						recording = true;
						return true;
					}
					tries++;
				} while (tries <= 20);
				Toast.makeText(activity, R.string.recorderror,
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(activity, R.string.recorderror,
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	/**
	 * Clears the flag first. Each step is wrapped in its own try, so an exception, such as stop on
	 * a recorder with no data, is only printed.
	 */
	final void stopRecording() {
		recording = false;
		try {
			handler.removeCallbacks(tickRunnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (audioRecorder != null) {
				audioRecorder.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The field is nulled even when release fails, so the next press builds a new recorder.
	 */
	final void releaseRecorder() {
		try {
			if (audioRecorder != null) {
				audioRecorder.reset();
				audioRecorder.release();
			}
		} catch (Exception e) {
			AppLogger.logError(TAG, "releaseRecording error :" + e.getMessage());
		}
		audioRecorder = null;
	}

	/**
	 * Runs at most once per press, because the flag is set before delivery. The intent goes
	 * straight to the activity's receiver instead of being broadcast.
	 */
	final void sendRecording() {
		if (!sent) {
			sent = true;
			Intent intent = new Intent("AUDIO_REQUEST_FILTER");
			Bundle b = new Bundle();
			b.putString("FILE_PATH", filePath);
			b.putString("JID", jid);
			intent.putExtras(b);
			activity.audioRequestReceiver.onReceive(activity, intent);
			analytics.trackEvent("Conversation", "Audio Message", "Send");
		}
	}

	public VoiceRecordDialog() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ThemeCustomDialog2);
		// Needs a JID argument, and the cast below requires the host to be
		// ConversationActivity_v3.
		jid = getArguments().getString("JID");
		activity = (ConversationActivity_v3) getActivity();
		analytics = new AnalyticsTracker(activity);
		analytics.trackScreen("Conversation");
		// Created on the main thread, so the ticks posted to it run on the UI thread.
		handler = new Handler();
		recording = false;
		createOutputFile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Zero alpha makes the window background fully transparent.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
		View root = inflater.inflate(R.layout.voice_recording_dialog, container);
		progressText = (TextView) root.findViewById(R.id.tv_progress);
		progressBar = (ProgressBar) root.findViewById(R.id.progress_recording);
		recordButton = (Button) root.findViewById(R.id.btn_recording);
		closeText = (TextView) root.findViewById(R.id.tv_close);
		root.findViewById(R.id.outside).setOnClickListener(
				new OutsideClickListener(this));
		// 30 steps, one per tick.
		progressBar.setMax(MAX_DURATION_MS / ONE_SECOND_MS);
		recordButton.setOnTouchListener(touchListener);
		closeText.setOnClickListener(new CloseClickListener(this));
		return root;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (recording) {
			releaseRecorder();
			recording = false;
			progressBar.setProgress(0);
			handler.removeCallbacks(tickRunnable);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set in onResume, when the dialog already exists.
		getDialog().setOnKeyListener(new RecordKeyListener(this));
	}

}
