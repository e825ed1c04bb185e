/*
 * Screen for an outgoing call. onCreate either reattaches to the call CallManager already holds,
 * when ForegroundService is running, or dials a new one from the JID and NameCaller intent extras,
 * and then registers itself as the call's progress listener. Progress callbacks from the call are
 * forwarded to the UI thread through small Runnable tasks, and answering starts a once-per-second
 * timer that refreshes the status text. onDestroy cancels the timer and detaches itself from the
 * call without ending it.
 */
package com.rensario.enc.sip;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.settings.AppSettings;

import java.util.Timer;

public class OutGoingCallActivity extends com.actionbarsherlock.app.SherlockFragmentActivity implements CallProgressListener {

	private Button declineButton, answerButton, endButton;
	private ImageButton muteButton, speakerButton;
	private TextView callStatusText, friendNameText;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageOptions;
	TextView networkQualityText, networkQualityStatusText, statusCallText;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
	private OutgoingCallController call;
	private Contact contact;
	private CircleImageView avatarImage;
	private String callerName = "";
	private long startTime = 0;
	private String jid = "";
	private Timer timer = null;
	CallManager callManager;
	/**
	 * Never changed in this class, so startCall always passes false as the media flag.
	 */
	private boolean mediaFlag = false;
	private boolean paused = false;

	/**
	 * Dials only when the JID extra is non-blank; otherwise call stays null and only the button
	 * visibility changes. The contact is looked up by the raw jid, and its internal id seeds the
	 * call id. Registering the controller with CallManager lets resumeCall and the
	 * unsuccessful-call screen fetch it later through getListener.
	 */
	private void startCall() {
		jid = getIntent().getStringExtra("JID");
		callerName = getIntent().getStringExtra("NameCaller");
		endButton.setVisibility(View.VISIBLE);
		answerButton.setVisibility(View.INVISIBLE);
		declineButton.setVisibility(View.INVISIBLE);
		if (Validator.isNoneBlank(jid)) {
			contact = ContactManager.getInstance().findById(jid);
			String callerID = callManager.generateCallId(contact.getInternalId());
			call = new OutgoingCallController(getApplicationContext(), jid, callerID);
			call.setListener(this);
			call.dialAgain();
			callManager.startForegroundCallServiceWithFlag(jid, callerName, true, mediaFlag);
			callManager.setListener(call);
		}
	}

	/**
	 * Reattaches to the controller CallManager holds and restores the speaker and mute button
	 * images from its flags; the cast expects that listener to be an OutgoingCallController. With
	 * none held, the foreground service is stopped and the screen closes.
	 */
	private void resumeCall() {
		call = (OutgoingCallController) callManager.getListener();
		if (call != null) {
			call.setListener(this);
			jid = call.getJid();
			callerName = call.getContact().getNumber();
			if (call.isSpeakerOn()) {
				speakerButton.setBackgroundResource(R.drawable.button_call_speaker_on);
			}
			if (call.isMuted()) {
				muteButton.setBackgroundResource(R.drawable.button_call_mute_on);
			}
			// While on hold, the stored duration is reused as the timer's start time and the
			// network quality views are shown.
			if (call.isOnHold()) {
				startTime = call.getDuration();
				startTimer();
				networkQualityText.setVisibility(View.VISIBLE);
				networkQualityStatusText.setVisibility(View.VISIBLE);
			}
			statusCallText.setText(getResources().getString(R.string.call_text_registration_successful));

		} else {
			CallManager.getInstance(getApplicationContext()).stopForegroundService(getApplicationContext());
			finish();
		}
	}

	/**
	 * First tick after one second, then one every second, e.g. 60 ticks per minute, each handled
	 * by CallTimerTask with callStatusText and startTime.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new CallTimerTask(this, callStatusText, startTime), 1000L, 1000L);
	}

	/**
	 * Must run before startCall or resumeCall, which set visibility and backgrounds on these
	 * views. The speaker starts shown as off until resumeCall switches it on.
	 */
	private void bindViews() {
		declineButton = (Button) findViewById(R.id.btn_decline_call);
		answerButton = (Button) findViewById(R.id.btn_answer_call);
		endButton = (Button) findViewById(R.id.btn_end_call);
		muteButton = (ImageButton) findViewById(R.id.btn_Mute);
		speakerButton = (ImageButton) findViewById(R.id.btn_Speaker);
		networkQualityText = (TextView) findViewById(R.id.txtNetworkQuality);
		networkQualityStatusText = (TextView) findViewById(R.id.txtNetworkQualityStatus);
		callStatusText = (TextView) findViewById(R.id.txtCallStatus);
		friendNameText = (TextView) findViewById(R.id.txtFriendName);
		avatarImage = (CircleImageView) findViewById(R.id.imgCallAvatar);
		statusCallText = (TextView) findViewById(R.id.txtStatusCall);
		statusCallText.setVisibility(View.VISIBLE);
		statusCallText.setText("");
		speakerButton.setBackgroundResource(R.drawable.button_call_speaker_off);

	}

	private void toggleSpeaker() {
		call.setSpeakerOn(!call.isSpeakerOn());
		if (call.speakerOn)
			speakerButton.setBackgroundResource(R.drawable.button_call_speaker_on);
		else
			speakerButton.setBackgroundResource(R.drawable.button_call_speaker_off);
	}

	private void toggleMute() {
		call.setMuted(!call.isMuted());
		if (call.isMuted())
			muteButton.setBackgroundResource(R.drawable.button_call_mute_on);
		else
			muteButton.setBackgroundResource(R.drawable.button_call_mute_off);
	}

	/**
	 * Callbacks from the call touch views, so each is posted to the UI thread with runOnUiThread.
	 */
	@Override
	public void onNetworkQuality(float quality) {
		runOnUiThread(new NetworkQualityUpdater(this, quality));
	}

	@Override
	public void onStatusChanged(String status) {
		runOnUiThread(new RegistrationStatusUpdater(this, status));
	}

	/**
	 * startTime is taken at the moment of answering, so the timer counts talk time and not ringing
	 * time.
	 */
	@Override
	public void onCallAnswered() {
		runOnUiThread(new ShowCallViewsTask(this));
		startTime = System.currentTimeMillis();
		startTimer();
	}

	@Override
	public void onCallEnded() {
		runOnUiThread(new ReconnectCheckTask(this));
	}

	@Override
	public void onCallFailed() {
		if (this != null) {
			runOnUiThread(new FinishCallTask(this));
		}
	}

	@Override
	public void onCallDropped() {
		runOnUiThread(new FinishActivityTask(this));
	}

	/**
	 * Dispatches the call buttons by view id and ignores any other id. End and minimize both close
	 * the screen, but only end first calls onCallAccepted on the call. Speaker and mute flip the
	 * local flag before notifying the call.
	 */
	public void handleEvent(View v) {
		int id = v.getId();

		switch (id) {

		case R.id.btn_end_call:
			call.onCallAccepted();
			finish();
			break;
		case R.id.btn_Minimize:
			finish();
			break;
		case R.id.btn_Speaker:
			toggleSpeaker();
			call.onCallHeld();
			break;
		case R.id.btn_Mute:
			toggleMute();
			call.onCallResumed();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.drasarex.sdk.log.Logger.getInstance().logError("OutGoingCallActivity", "SIP_OPEN", "Make new call", "MASKINGID",
				AppSettings.getActivationKey());
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.layout_out_incoming_call);
		OfflineManager.getInstance(this).onActivityStart();
		bindViews();
		callManager = CallManager.getInstance(getApplicationContext());
		// If ForegroundService is running, the existing call is reattached rather than a new one
		// dialled.
		if (callManager.isServiceRunning(ForegroundService.class, this)) {
			resumeCall();
		} else {
			startCall();
		}
		// Runs after startCall or resumeCall so that jid and callerName are already filled in.
		callManager.loadCallerImage(this, jid, avatarImage);
		friendNameText.setText(callerName);
		ProximitySensorManager.startProximity(this);

	}

	@Override
	protected void onDestroy() {
		ProximitySensorManager.stopProximity(this);
		if (timer != null) {
			timer.cancel();
		}
		// Detaching stops later callbacks from reaching this destroyed screen.
		if (call != null) {
			call.setListener(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate reports the first start; each resume after a pause reports it again.
		if (paused)
			OfflineManager.getInstance(this).onActivityStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		// Pairs with onActivityStart in onCreate or onResume.
		OfflineManager.getInstance(this).onActivityEnd();
	}
}
