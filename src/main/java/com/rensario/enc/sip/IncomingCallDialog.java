/*
 * Lock-screen prompt for a pending incoming call. onCreate takes the IncomingCallController from
 * CallManager's current listener. If there is one, it shows the caller's name with answer and
 * decline buttons, takes over as the session's listener and posts an ongoing notification that
 * reopens this dialog. If there is none, it shows a call-ended message. Answering hands over to
 * IncomingCallActivity, declining reports busy to the session, and onCallEnded cancels the
 * notification and closes; the other callbacks do nothing.
 */
package com.rensario.enc.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

public class IncomingCallDialog extends SherlockFragmentActivity implements CallProgressListener {
	
	public static final String INCOMING_CALL_TAG = "INCOMING_CALL";
	private IncomingCallController callSession;
	private StatusDialogBuilder dialog; 
	private String callerName = "";

	private void applyWindowFlags() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}
	
	private void showCallEndedDialog() {
		this.dialog.setMessage(this.getResources().getString(R.string.incoming_call_ended));
		this.dialog.centerMessage();
		this.dialog.setPositiveButton(R.string.ok, new FinishClickListener(this));
		this.dialog.show();
	}
	
	private void showIncomingDialog() {
		this.dialog.applyType(103);
		// The message is the localized prefix, a space, the caller name and a period, the same as
		// ForegroundService's incoming notification.
		this.dialog.setMessage(
				new StringBuilder(
						this.getResources().getString(
								R.string.call_incoming_call_from)).append(" ")
						.append(this.callerName).append(".").toString());
		this.dialog.setPositiveButton(R.string.answer,
				new AnswerClickListener(this));
		this.dialog.setNegativeButton(R.string.cancel,
				new DeclineClickListener(this));
		this.dialog.show();
	}
	
	final void relaunchDialog() {
		// Starts the dialog again and finishes this instance, so a fresh onCreate re-reads the
		// session and redraws the prompt.
		Intent intent = new Intent(this, IncomingCallDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}

	/**
	 * With passcode lock on, the service is not started here; IncomingCallActivity starts it
	 * through ensureCallService. setAnsweredFromDialog(true) is what lets IncomingCallActivity open the PIN
	 * screen.
	 */
	final void answerFromDialog() {
		if (!(SettingsPreference.getInstance(this).isPasscodeLock()))
			CallManager.getInstance(this.getApplicationContext())
					.startForegroundCallService(this.callSession.getJid(),
							this.callerName, false);

		this.callSession.setAnsweredFromDialog(true);

		Intent intent = new Intent(this, IncomingCallActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		this.finish();
	}

	final void declineFromDialog() {
		// The same session call as the decline button in IncomingCallActivity.
		this.callSession.onCallBusy();
		this.finish();
	}
	
	private void showCallNotification() {
		Intent intent = new Intent(this, IncomingCallDialog.class);
		String notificationText = this.getResources().getString(
				R.string.call_incoming_call_from)
				+ " " + this.callerName + ".";
		// SINGLE_TOP lets a tap on the notification reuse this dialog when it is already on top
		// instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 101,
				intent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon_incoming_call)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(notificationText).setContentIntent(pendingIntent)
				.setAutoCancel(false);
		Notification notification = builder.build();
		// NO_CLEAR and ONGOING_EVENT keep the notification from being swiped or cleared away;
		// INSISTENT repeats its alert sound, if any, until it is cancelled or the shade is opened.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_INSISTENT;
		((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE))
				.notify(101, notification);
	}
	
	/**
	 * Cancels id 101, the id that showCallNotification posts under and that ForegroundService also
	 * uses for startForeground.
	 */
	final void cancelCallNotification() {
		((NotificationManager) this.getSystemService(NOTIFICATION_SERVICE))
				.cancel(101);
	}
	
	@Override
	public void onStatusChanged(String newStatus) {
		
	}

	@Override
	public void onNetworkQuality(float quality) {
		
	}

	@Override
	public void onCallFailed() {
		
	}

	@Override
	public void onCallAnswered() {
		
	}

	@Override
	public void onCallEnded() {
		// The only callback that acts. The notification cannot be cleared by the user, so it is
		// removed here before closing.
		this.cancelCallNotification();
		this.finish();
	}

	@Override
	public void onCallDropped() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.applyWindowFlags();
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		callSession = (IncomingCallController) CallManager.getInstance(this)
				.getListener();
		dialog = new StatusDialogBuilder(this, R.style.Theme_Krypto);
		if (callSession != null) {
			// The name is read before showIncomingDialog, because both the dialog message and the
			// notification text use it.
			this.callerName = callSession.getContact().getDisplayName();
			this.showIncomingDialog();
			// Becoming the session's listener routes onCallEnded here while the prompt is up.
			callSession.setListener(this);
			this.showCallNotification();
		}
		else {
			// Shown when CallManager has no listener.
			this.showCallEndedDialog();
		}
		OfflineManager.getInstance(this); // init
		OfflineManager.resetDelay();
	}
}
