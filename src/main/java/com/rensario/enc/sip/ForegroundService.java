/*
 * Android service that keeps an ongoing call in the foreground. Each start command copies the
 * caller name, JID and call direction from the intent extras, then acts on the intent's action.
 * The start action requests transient audio focus and posts the call notification. The stop action
 * detaches the CallManager listener, cancels the timers, leaves the foreground and stops the
 * service. Outgoing calls run a TimeoutTask every second on ringTimer, and incoming calls flagged
 * as coming from GCM run the notification task every second on callTimer.
 */
package com.rensario.enc.sip;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

import java.util.Timer;

public class ForegroundService extends Service {
	private final String TAG = "ForegroundService";
	public static final String CALL_SERVICE_TAG = "VOICE_CALL_SERVICE";
	private boolean outgoing = false;
	boolean foregroundStarted = false;
	private String callerName = "";
	private String jid = "";
	/**
	 * Reused for each notification; showCallNotification empties it with setLength(0) before
	 * appending.
	 */
	private StringBuilder notificationText = new StringBuilder();
	private Timer ringTimer;
	private Timer callTimer;
	private TimerTaskNotification notificationTask;
	private SettingsObserver settingsObserver;
	private boolean isConnected = false;
	private boolean incomingFromGcm = false;
	private AudioManager audioManager;

	AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusListener(this);

	public ForegroundService() {
		super();
	}

	private void showCallNotification() {
		Intent notificationIntent = null;
		int resId = 0;
		notificationText.setLength(0);
		if (this.outgoing) {
			notificationIntent = new Intent(
					this.getApplicationContext(),
					com.rensario.enc.sip.OutGoingCallActivity.class);
			notificationText.append(this.getResources().getString(
					R.string.ok_text_call));
			this.startNotificationTimer();
			resId = R.drawable.icon_calling;
		} else {
			notificationIntent = new Intent(
					this.getApplicationContext(),
					com.rensario.enc.sip.IncomingCallActivity.class);
			// Incoming text is the localized prefix, a space, the caller name and a period.
			notificationText
					.append(this.getResources().getString(
							R.string.call_incoming_call_from)).append(" ")
					.append(callerName).append(".");
			resId = R.drawable.icon_incoming_call;
		}

		// Built for both directions, but scheduled only when startCallTimer runs, which here
		// happens only for an incoming call from GCM.
		notificationTask = new TimerTaskNotification(this.getApplicationContext(),
				CallManager.getInstance(this.getApplicationContext()),
				notificationIntent, callerName, jid);
		LocalBroadcastHelper.getInstance().registerReceiver(
				getApplicationContext(), callReceiver, CALL_SERVICE_TAG, null);
		Notification notification = CallManager.getInstance(
				this.getApplicationContext()).buildNotification(resId,
				this.getResources().getString(R.string.app_name),
				notificationText.toString(), notificationIntent);
		// Notification id 101, the same id IncomingCallDialog posts and cancels through
		// NotificationManager.
		startForeground(101, notification);

		if ((!this.outgoing) && (this.incomingFromGcm)) this.startCallTimer();
	}

	/**
	 * A TimerTask can be scheduled only once. Scheduling a task that is already scheduled or
	 * cancelled throws IllegalStateException, which is logged rather than propagated;
	 * foregroundStarted is set even then.
	 */
	final void startCallTimer() {
		foregroundStarted = true;
		try {
			callTimer  = new Timer();
			if (this.notificationTask != null)
				callTimer.schedule(this.notificationTask, 1000, 1000);
		} catch (IllegalStateException illegalE) {
			AppLogger.logError(com.rensario.enc.sip.ForegroundService.class.getName(), illegalE.getMessage());
		}
	}

	/**
	 * Timer.cancel stops each timer's thread and drops pending runs; purge clears cancelled tasks
	 * out of callTimer's queue.
	 */
	private void stopTimers() {
		AppLogger.logInfo(TAG, "Received Stop Foreground Intent");

		if (this.callTimer != null) {
			callTimer.cancel();
			callTimer.purge();
		}
		if (this.notificationTask != null)
			notificationTask.cancel();
		if (this.ringTimer != null)
			this.ringTimer.cancel();
	}

	private void startNotificationTimer() {
		// Cancelling first keeps a single ring timer alive when the notification is shown again.
		if (this.ringTimer != null)
			this.ringTimer.cancel();
		ringTimer = new Timer();
		ringTimer.scheduleAtFixedRate(new TimeoutTask(this), 1000, 1000);
	}

	final void handleOutgoingFailure() {
		this.launchUnsuccessfulCallScreen();
	}

	private void launchUnsuccessfulCallScreen() {
		Intent intent = new Intent(this.getApplicationContext(),
				OutGoingCallUnsuccessfulActivity.class);
		// NEW_TASK is required to start an activity from a service context; NO_HISTORY drops the
		// screen from the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	// Request audio focus
	private void requestAudioFocus() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The grant result is ignored. The same focusListener must be passed to abandonAudioFocus
		// to release this request.
		audioManager.requestAudioFocus(focusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

	}

	private void abandonAudioFocus() {
		// The manager is fetched here as well, because the service can be destroyed without the
		// start action having requested focus.
		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.abandonAudioFocus(focusListener);
	}

	final BroadcastReceiver callReceiver = new ServiceReceiver(ForegroundService.this);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		this.abandonAudioFocus();
		this.getApplicationContext().getContentResolver()
				.unregisterContentObserver(settingsObserver);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Extras are read for every action, the stop action included; a missing key leaves the
			// name or JID null and a flag false.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				this.callerName = bundle.getString("NAME_FREE_CALL");
				this.jid = bundle.getString("JID");
				this.outgoing = bundle.getBoolean("OUT_GOING_FREE_CALL");
				this.incomingFromGcm = bundle.getBoolean("INCOMING_CALL_GCM");
			}
			if ("com.enc.sip.action.startforeground".equals(intent
					.getAction())) {
				this.requestAudioFocus();
				this.showCallNotification();
			} else {
				if ("com.enc.sip.action.stopforeground".equals(intent
						.getAction())) {
					CallManager.getInstance(this).setListener((BaseCall) null);
					this.stopTimers();
					this.stopForeground(true);
					this.stopSelf();
					LocalBroadcastHelper.getInstance().unregisterReceiver(
							this.getApplicationContext(), callReceiver);
				}
			}
		}

		// START_STICKY lets the system recreate the service with a null intent, which the check
		// above skips. This early return keeps the settings observer registered once per instance;
		// onDestroy unregisters it.
		if (settingsObserver != null) return Service.START_STICKY;
		settingsObserver = new SettingsObserver(this, new Handler());
		this.getApplicationContext()
				.getContentResolver()
				.registerContentObserver(Settings.System.CONTENT_URI, true,
						settingsObserver);
		return Service.START_STICKY;
	}
}
