/*
 * Verification screen that runs a resend countdown and keeps its progress in AppPreferences across
 * pauses. onCreate resumes from a saved time left, or from 60 seconds, and starts a Timer.
 * onResume registers an AUTOFILL_ACTION receiver, which onPause unregisters. onPause then stores
 * the outcome: verified or abandoned clears the saved state, and only verified opens MainActivity.
 * Otherwise the remaining seconds are saved, so the countdown continues next time.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

import java.util.Timer;

public class VerifyCode extends com.actionbarsherlock.app.SherlockActivity {
	public static String AUTOFILL_ACTION;
	public static final String ACTION_SMS_RECEIVED = "BRC_ON_SMS_RECEIVE";
	String TAG = "VerifyCode";
	EditText codeInput;
	Button submitButton;
	Button resendButton;
	TextView timerText;
	AppPreferences settings;
	Timer countdownTimer;
	/**
	 * Seconds left before resend. It is 60 unless a non-zero saved value replaces it in onCreate,
	 * and onPause writes it back.
	 */
	int resendSeconds;
	public boolean verified;
	public boolean abandoned;
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the screen is
	 * paused.
	 */
	public static boolean isVisible;
	Handler handler;
	private View.OnClickListener submitListener;
	BroadcastReceiver smsReceiver;

	public VerifyCode() {
		this.resendSeconds = 60;
		this.verified = false;
		this.abandoned = false;
		this.handler = new CountdownHandler(this);
		this.submitListener = new VerifySubmitListener(this);
		this.smsReceiver = new AutoFillReceiver(this);
	}

	private void registerSmsReceiver() {
		// Listens for AUTOFILL_ACTION. It is registered in every onResume and unregistered in every
		// onPause.
		LocalBroadcastHelper.getInstance().registerReceiver(this, this.smsReceiver, VerifyCode.AUTOFILL_ACTION, null);
	}

	public void startCountdown() {
		// Cancelling the old Timer first keeps two tasks from ticking at once when this method is
		// called again.
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
		try {
			(this.countdownTimer = new Timer()).purge();
			// CountdownTask runs at once and then every second. Scheduling errors are swallowed,
			// which leaves no countdown running.
			this.countdownTimer.schedule(new CountdownTask(this), 0L, 1000L);
		} catch (Exception ex) {
		}
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		AppLogger.logInfo("VerifyCode", "onCreate");
		this.verified = false;
		this.abandoned = false;
		this.setContentView(R.layout.activity_verify);
		this.codeInput = (EditText) this.findViewById(R.id.edt_verify_code);
		this.submitButton = (Button) this.findViewById(R.id.btn_verify_submit);
		this.resendButton = (Button) this.findViewById(R.id.btn_verify_resend);
		this.timerText = (TextView) this.findViewById(R.id.txt_timecounter);
		final com.actionbarsherlock.app.ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setTitle(this.getResources().getString(R.string.Verification));
		this.settings = AppPreferences.initInstance(this);
		final int timeLeft = this.settings.getTimeLeft();
		if (timeLeft != 0) {
			this.resendSeconds = timeLeft;
		}
		this.submitButton.setOnClickListener(this.submitListener);
		this.resendButton.setVisibility(View.GONE);
		this.startCountdown();
	}

	protected void onDestroy() {
		VerifyCode.isVisible = false;
		AppLogger.logInfo("VerifyCode", "onDestroy");
		if (this.countdownTimer != null) {
			this.countdownTimer.cancel();
		}
		super.onDestroy();
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret = false;
		// Back sends the user to the home screen (268435456 is FLAG_ACTIVITY_NEW_TASK) instead of
		// finishing this screen. onPause therefore saves the running countdown rather than the
		// activity closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final Intent i = new Intent("android.intent.action.MAIN");
			i.addCategory("android.intent.category.HOME");
			i.setFlags(268435456);
			this.startActivity(i);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void onPause() {
		super.onPause();
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, this.smsReceiver);
		// verified is checked before abandoned, so if both are set the user still goes on to
		// MainActivity.
		if (this.verified) {
			this.settings.setRunning(false);
			this.settings.setTimeLeft(0);
			this.startActivity(new Intent(this, MainActivity.class));
		} else if (this.abandoned) {
			this.settings.setRunning(false);
			this.settings.setTimeLeft(0);
		} else {
			this.settings.setRunning(true);
			this.settings.setTimeLeft(this.resendSeconds);
		}
	}

	public void onResume() {
		VerifyCode.isVisible = true;
		super.onResume();
		this.registerSmsReceiver();
	}

	static {
		VerifyCode.AUTOFILL_ACTION = "BRC_AUTOFILL";
		VerifyCode.isVisible = false;
	}
}
