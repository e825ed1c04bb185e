/*
 * Full-screen view of an incoming call, driven by the IncomingCallController that CallManager
 * holds as its current listener. onCreate finishes at once when there is none. Otherwise it stops
 * media playback and handles an already answered session through the PIN screen or answerCall. It
 * then shows either the in-call controls or the answer and decline buttons, makes sure
 * ForegroundService runs and registers itself as the session's listener. Callbacks then update
 * views through runOnUiThread and start a one-second ElapsedTimeTask once the call is answered.
 */
package com.rensario.enc.sip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.app.AppMediaPlayer;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.PinBlockSettingsScreen;

import java.util.Timer;

public class IncomingCallActivity extends SherlockFragmentActivity implements
		CallProgressListener {

	private Button endCallButton;
	private Button declineButton;
	private Button answerButton;

	private ImageButton muteButton;
	private ImageButton speakerButton;
	private ImageButton minimizeButton;
	private TextView muteLabel;
	private TextView speakerLabel;
	private TextView minimizeLabel;
	private TextView callStatusView;
	TextView networkQualityView;
	TextView networkQualityStatusView;
	private TextView friendNameView;
	private CircleImageView avatarView;
	/**
	 * Set by showPinScreen; it makes onCreate choose restoreCallUi even when the session is not on
	 * hold.
	 */
	private boolean pinShown = false;
	private com.nostra13.universalimageloader.core.DisplayImageOptions imageLoader;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageOptions;
	private IncomingCallController callSession;
	private CallManager callManager;
	private long callStartTime = 0;
	/**
	 * Set by answerCall so onCreate does not fall back to the answer and decline controls
	 * afterwards.
	 */
	private boolean answered = false;
	private Bundle authBundle;
	private Timer callTimer;
	/**
	 * Becomes true at the first onPause and is never cleared.
	 */
	private boolean paused = false;

	private void addWindowFlags() {
		// Lets the call screen appear over the lock screen and wake the display.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		// to make the screen unlocked
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		// to keep the screen unlocked and bright
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * authBundle marks the PIN request as coming from a SIP call. The PIN screen opens only when
	 * isAnsweredFromDialog is set, but pinShown is set either way, which makes onCreate restore the in-call
	 * UI.
	 */
	private void showPinScreen() {
		this.authBundle = new Bundle();
		this.authBundle.putString("AUTHEN","SIP_CALL");
		if (this.callSession.isAnsweredFromDialog()) {
			Intent pinSettingsIntent = new Intent(this, PinBlockSettingsScreen.class);
			pinSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
			Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pinSettingsIntent.putExtras(this.authBundle);
			this.startActivity(pinSettingsIntent);
		}
		pinShown = true;
	}

	private void answerCall() {
		this.callSession.setListener(this);
		this.answered = true;
		this.callSession.hangUp();
		showAnsweredUi();
		ConnectionManager.getInstance(this.getApplicationContext())
				.requestState(ConnectionState.OFFLINE);
	}

	private void ensureCallService() {
		// Starts the service as an incoming call (last argument false), and only when
		// isServiceRunning reports it is not running, so a service already started by
		// IncomingCallDialog is kept.
		Class c = ForegroundService.class;
		if (!callManager.isServiceRunning(c, this))
			callManager.startForegroundCallService(this.callSession.getJid(),
							this.callSession.getContact().getDisplayName(), false);

	}

	/**
	 * Brings the buttons back in line with the session after the screen is recreated, or after
	 * the PIN screen: the answered call's controls, and the timer once the call is connected.
	 * callStartTime takes getDuration, while onCallAnswered fills the same field from
	 * System.currentTimeMillis, so both must use the same unit.
	 */
	private void restoreCallUi() {
		if (this.callSession.isSpeakerOn())
			speakerButton.setBackgroundResource(R.drawable.button_call_speaker_on);
		if (this.callSession.isMuted())
			muteButton.setBackgroundResource(R.drawable.button_call_mute_on);
		showAnsweredUi();
		if (this.callSession.isOnHold()) {
			this.callStartTime = this.callSession.getDuration();
			startCallTimer();
			networkQualityView.setVisibility(View.VISIBLE);
			networkQualityStatusView.setVisibility(View.VISIBLE);
		}
	}

	private void showIncomingUi() {
		endCallButton.setVisibility(View.INVISIBLE);
		muteButton.setVisibility(View.INVISIBLE);
		speakerButton.setVisibility(View.INVISIBLE);
		minimizeButton.setVisibility(View.INVISIBLE);
		muteLabel.setVisibility(View.INVISIBLE);
		speakerLabel.setVisibility(View.INVISIBLE);
		minimizeLabel.setVisibility(View.INVISIBLE);

		answerButton.setVisibility(View.VISIBLE);
		declineButton.setVisibility(View.VISIBLE);
	}
	
	private void startCallTimer() {
		// Cancelling any previous timer keeps a single ElapsedTimeTask running, since
		// restoreCallUi and onCallAnswered can both start one.
		if (this.callTimer != null)
			this.callTimer.cancel();
		this.callTimer = new Timer();
		// ElapsedTimeTask receives callStartTime as it stands at this moment, so the field must be
		// set before each call.
		this.callTimer.scheduleAtFixedRate(new ElapsedTimeTask(this,
				this.callStatusView, this.callStartTime), 1000, 1000);
	}
	
	private void showAnsweredUi() {
		endCallButton.setVisibility(View.VISIBLE);
		answerButton.setVisibility(View.INVISIBLE);
		declineButton.setVisibility(View.INVISIBLE);
		muteButton.setVisibility(View.VISIBLE);
		speakerButton.setVisibility(View.VISIBLE);
		minimizeButton.setVisibility(View.VISIBLE);
		muteLabel.setVisibility(View.VISIBLE);
		speakerLabel.setVisibility(View.VISIBLE);
		minimizeLabel.setVisibility(View.VISIBLE);
	}

	private void toggleSpeaker() {
		callSession.setSpeakerOn(!(callSession.isSpeakerOn()));
		// The speakerOn field is read right after the setter, so the icon follows whatever state
		// the session kept.
		if (callSession.speakerOn)
			this.speakerButton
					.setBackgroundResource(R.drawable.button_call_speaker_on);
		else
			this.speakerButton
					.setBackgroundResource(R.drawable.button_call_speaker_off);
	}

	private void toggleMute() {
		callSession.setMuted(!(callSession.isMuted()));
		if (callSession.isMuted())
			this.muteButton.setBackgroundResource(R.drawable.button_call_mute_on);
		else
			this.muteButton.setBackgroundResource(R.drawable.button_call_mute_off);
	}

	private void bindViews() {
		declineButton = (Button) this.findViewById(R.id.btn_decline_call);
		answerButton = (Button) this.findViewById(R.id.btn_answer_call);
		endCallButton = (Button) this.findViewById(R.id.btn_end_call);

		muteButton = (ImageButton) this.findViewById(R.id.btn_Mute);
		speakerButton = (ImageButton) this.findViewById(R.id.btn_Speaker);
		minimizeButton = (ImageButton) this.findViewById(R.id.btn_Minimize);

		muteLabel = (TextView) this.findViewById(R.id.txt_Mute);
		speakerLabel = (TextView) this.findViewById(R.id.txt_Speaker);
		minimizeLabel = (TextView) this.findViewById(R.id.txt_Minimize);

		networkQualityView = (TextView) this
				.findViewById(R.id.txtNetworkQuality);
		networkQualityStatusView = (TextView) this
				.findViewById(R.id.txtNetworkQualityStatus);
		callStatusView = (TextView) this.findViewById(R.id.txtCallStatus);

		friendNameView = (TextView) this.findViewById(R.id.txtFriendName);
		avatarView = (CircleImageView) this.findViewById(R.id.imgCallAvatar);

		// The speaker starts with the off icon; restoreCallUi switches it when the session's
		// speaker is on.
		speakerButton.setBackgroundResource(R.drawable.button_call_speaker_off);
	}

	@Override
	public void onStatusChanged(String newStatus) {

	}

	@Override
	public void onNetworkQuality(float quality) {
		// runOnUiThread lets this callback arrive on any thread while the quality views change on
		// the UI thread.
		this.runOnUiThread(new IncomingNetworkQualityUpdater(this, quality));
	}

	@Override
	public void onCallFailed() {

	}

	@Override
	public void onCallAnswered() {
		// View changes go to the UI thread; the start time and timer are set directly on the
		// thread that delivered the callback.
		IncomingCallActivity.this.runOnUiThread(new ShowViewsTask(this));
		this.callStartTime = System.currentTimeMillis();
		startCallTimer();
	}

	@Override
	public void onCallEnded() {
		// finish is called right after the toast is posted, and finishing runs onDestroy, which
		// stops the session.
		IncomingCallActivity.this.runOnUiThread(new NoConnectionToast(this));
		this.finish();
	}

	@Override
	public void onCallDropped() {

	}

	/**
	 * Dispatches by view id. Each case that closes the screen notifies the session first, and
	 * finishing then runs onDestroy, which also calls stopCallAndRecord on the session.
	 */
	public void handleEvent(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.btn_end_call:
			callSession.onCallAccepted();
			this.finish();
			break;
		case R.id.btn_answer_call:
			this.callSession.hangUp();
			showAnsweredUi();
			break;
		case R.id.btn_decline_call:
			this.callSession.onCallBusy();
			this.finish();
			break;
		// Minimize sends nothing to the session itself, yet finishing still reaches
		// stopCallAndRecord through onDestroy.
		case R.id.btn_Minimize:
			this.finish();
			break;
		case R.id.btn_Speaker:
			toggleSpeaker();
			this.callSession.onCallHeld();
			break;
		case R.id.btn_Mute:
			toggleMute();
			this.callSession.onCallResumed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.drasarex.sdk.log.Logger.getInstance().logError("IncomingCallActivity", "SIP_OPEN",
				"Receive a call", "MASKINGID", AppSettings.getActivationKey());

		AppUtils.enableSecureWindow(this);
		this.addWindowFlags();

		setContentView(R.layout.layout_out_incoming_call);
		this.bindViews();
		callManager = CallManager.getInstance(this.getApplicationContext());
		callSession = (IncomingCallController) CallManager.getInstance(this)
				.getListener();
		// With no pending session the screen closes at once; the null check in onDestroy covers
		// this path.
		if (callSession == null) {
			this.finish();
			return;
		}
		AppMediaPlayer.getInstance().stopPlayback(); 
		// With passcode lock on, an answered session goes to the PIN screen; otherwise it is
		// answered here. Only an unanswered session reports onActivityStart to OfflineManager.
		if (callSession.isAnswered()) {
			if (SettingsPreference.getInstance(this).isPasscodeLock())
				this.showPinScreen();
			else
				this.answerCall();
		} else {
			OfflineManager.getInstance(this).onActivityStart();
		}

		// For example, passcode lock on with an answered session runs showPinScreen, which sets
		// pinShown, so restoreCallUi shows the in-call controls. With passcode lock off,
		// answerCall sets answered, so showIncomingUi is skipped even when the call is not on
		// hold.
		if (((callSession.isOnHold()) && (callManager.isServiceRunning(
				ForegroundService.class, this)))
				|| (pinShown)) {
			restoreCallUi();
		} else {
			if (!answered)
				showIncomingUi();
		}

		// Runs for every session that gets this far, including one that is still ringing.
		this.ensureCallService();
		
		this.friendNameView.setText(callSession.getContact().getDisplayName());
		// Set on every create, after restoreCallUi; the elapsed timer holds a reference to this
		// same view.
		this.callStatusView.setText(R.string.incoming_call);
		callManager.loadCallerImage(this, callSession.getJid(),
				avatarView);
		ProximitySensorManager.startProximity(this);
		// Takes over from IncomingCallDialog, which registered itself as the listener when it
		// opened.
		this.callSession.setListener(this);
	}

	@Override
	protected void onDestroy() {
		// callSession is null when onCreate finished early; callTimer is null when the call was
		// never answered.
		if (this.callSession != null)
			this.callSession.stopCallAndRecord();
		if (this.callTimer != null)
			this.callTimer.cancel();
		ProximitySensorManager.stopProximity(this);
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
		// Paired with the onActivityStart calls made in onCreate and onResume.
		OfflineManager.getInstance(this).onActivityEnd();
	}
}
