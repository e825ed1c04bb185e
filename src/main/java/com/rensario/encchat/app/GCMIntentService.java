/*
 * Push-message service built on GCMBaseIntentService that also runs as a sticky foreground
 * service. onStartCommand routes start and stop foreground actions and hands registration intents
 * to the base onHandleIntent on the static executor. Any other action is treated as a message,
 * which onMessage wraps in GcmMessageTask on that same executor. Instance fields hold the parts of
 * one message: buildPayload turns them into a JSONObject, and syncMessages refreshes the sender
 * contact named by fromJid.
 */
package com.rensario.encchat.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.rensario.encchat.app.connection.TaskExecutor;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.ui.screen.SplashScreen;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	/**
	 * Static, so every instance queues message tasks and registration handling on one executor.
	 */
	private static TaskExecutor dispatcher = new TaskExecutor();


	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");

	}

	/**
	 * Only non-null fields are written. The message argument supplies the parsed type and, for
	 * every type but "sc", the MESSAGE value.
	 */
	final JSONObject buildPayload(String message, boolean lookForType) {

		JSONObject jsonObj = new JSONObject();

		ChatMessage chatMessage = new ChatMessage(true, message, null);

		try {
			if (fromJid != null) {
				jsonObj.put("FROM_JID", fromJid);
			}

			if (fromJname != null) {
				jsonObj.put("FROM_JNAME", fromJname);
			}

			if (toJid != null) {
				jsonObj.put("TO_JID", toJid);
			}

			if (messageId != null) {
				jsonObj.put("MESSAGE_ID", messageId);
			}

			// set message type from the parsed message or from the stored type
			if (chatMessage != null) {
				if (lookForType) {
					jsonObj.put("MESSAGE_TYPE", ChatMessage.typeToName(chatMessage.getType()));
				} else {
					jsonObj.put("MESSAGE_TYPE", messageType);
				}
			}

			// For type "sc", MESSAGE comes from the message field rather than the argument.
			// Example: field "abc" and argument "xyz" give MESSAGE "abc".
			if (jsonObj.getString("MESSAGE_TYPE").equals("sc")) {
				if (this.message != null) {
					jsonObj.put("MESSAGE", this.message);
				}
			} else {

				if (message != null) {
					jsonObj.put("MESSAGE", message);
				}
			}

			if (stamp != null) {
				jsonObj.put("STAMP", stamp);
			}


			if (roomJid != null) {
				jsonObj.put("ROOM_JID", roomJid);
			}

			if (roomName != null) {
				jsonObj.put("ROOM_NAME", roomName);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	
	final void syncMessages() {

		// Gets or creates the contact for fromJid and refreshes it with the application context.
		ContactProfileHelper.refreshContact(ContactManager.getInstance().getOrCreateContact(getApplicationContext(), fromJid), this.getApplicationContext());
	}




	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onError(Context context, String error) {
	}


	/**
	 * Message parts read by buildPayload and syncMessages; each starts null.
	 */
	String fromJid = null;

	String fromJname = null;

	String messageId = null;

	String toJid = null;

	String messageType = null;

	String message = null;

	String roomJid = null;

	String roomName = null;

	String stamp = null;

	boolean isForeground = false;





	@Override
	protected void onMessage(Context context, Intent intent) {
		// Message handling runs as a GcmMessageTask on the shared dispatcher, not on this
		// callback's thread.
		GcmMessageTask task = new GcmMessageTask(this, intent, context);
		dispatcher.execute(task, null);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}


	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// With START_STICKY the system may restart the service with a null intent, which is
		// skipped here.
		if(intent!=null){
			
			if (intent.getAction().equals("com.enc.sip.action.startforeground")) {
				// Create notification to start foreground service

				Intent notificationIntent = new Intent(this, SplashScreen.class);
				// Tapping the notification opens SplashScreen in a fresh task.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 102, 
						notificationIntent, 0);

				Notification notification =
						new NotificationCompat.Builder(this).setSmallIcon(R.drawable.app_sticky_icon)
						.setContentTitle(getResources().getString(R.string.app_name))
						.setWhen(0)
						.setContentIntent(pendingIntent).setAutoCancel(false).build();

					    notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
						notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
						notification.flags = notification.flags | Notification.FLAG_INSISTENT;

				// The no-clear and ongoing flags keep the notification in place while the service
				// runs in the foreground under id 102.
				startForeground(102,
						notification);

			} else if (intent.getAction().equals(
					"com.enc.sip.action.stopforeground")) {

				// Removes the notification and stops the service.
				stopForeground(true);
				stopSelf();
			} else if (intent.getAction().equals(
					"com.google.android.c2dm.intent.REGISTRATION")) {
				// Registration and unregistration results go through the base dispatch, queued on the
				// shared executor: the base's own start handling would stop this sticky service.
				dispatcher.execute(new Runnable() {
					@Override
					public void run() {
						onHandleIntent(intent);
					}
				}, null);
			} else {
				// Any other action is treated as an incoming message and handled with the
				// application context.
				onMessage(getApplicationContext(), intent);
			}
		}
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.


		return START_STICKY;
	}


	@Override
	protected void onUnregistered(Context context, String registrationId) {

		// Broadcasts an unregistered notice, then clears the server registration only when
		// GCMRegistrar records one.
		Validator.broadcastMessage(context, getString(R.string.gcm_unregistered));

		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GcmRegistration.clearServerRegistration(context, registrationId);
		}
	}
}
