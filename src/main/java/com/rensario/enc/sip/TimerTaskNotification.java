/*
 * Repeating timer task that refreshes the ongoing-call notification with the elapsed talk time.
 * Each run rebuilds the notification through CallManager.buildNotification with the contact's
 * number, the ok_text_call text plus the formatted duration, and the given intent. It then posts
 * the notification under id 101, so each run replaces the one before.
 */
package com.rensario.enc.sip;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;

import java.util.TimerTask;

public class TimerTaskNotification extends TimerTask implements Parcelable {
	/**
	 * The clock starts at the first run and not at construction, so a delayed schedule counts from
	 * its first tick. For example, ten runs one second apart show 0 seconds on the first and about
	 * 9 seconds on the last.
	 */
	private boolean firstRun = true;
	private long startTime;
	private CallManager callManager;
	protected Contact contact;
	private String jid;
	private Context context;
	private String displayName;
	private Notification notification;
	private Intent intent;

	public TimerTaskNotification(Context context, CallManager callManager, Intent intent, String displayName, String jid) {
		this.callManager = callManager;
		this.intent = intent;
		this.displayName = displayName;
		this.context = context;
		this.jid = jid;
		contact = ContactManager.getInstance().findById(com.rensario.encchat.app.AppUtils.getCleanConfId(jid));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	@Override
	public void run() {
		if (firstRun) {
			firstRun = false;
			startTime = System.currentTimeMillis();
		}
		long callDuration = System.currentTimeMillis() - startTime;
		final String duration = CallManager.getInstance(context).formatDuration(callDuration);
		notification = callManager.buildNotification(R.drawable.icon_talking, contact.getNumber(), context.getResources().getString(R.string.ok_text_call)+" "+duration, intent);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(101, notification);
	}
}
