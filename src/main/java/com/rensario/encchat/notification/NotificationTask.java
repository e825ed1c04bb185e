/*
 * Runnable that turns one NotificationRequest into a notification. run parses the payload into a
 * ChatMessage, makes the message type agree between request and message, and stops unless
 * NotificationProcessor accepts that type. It then picks a display name. For groups it uses the
 * contact for the message jid, the occupants or the request jid, falling back to senderName. For
 * one-to-one chats it uses the request jid, or defaultName when jid is "-999". Finally it builds a
 * group or private notice and passes it to fireNotification. Any exception is logged and
 * swallowed, so a failing request never propagates to the thread running it.
 */
package com.rensario.encchat.notification;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.contact.ContactManager;

class NotificationTask implements Runnable {
	private static final String TAG = "NotificationQueue";
	private NotificationRequest notification;
	private Context context;

	NotificationTask(Context context, NotificationRequest req) {
		this.context = context;
		notification = req;
	}

	@Override
	public void run() {

		try {
			if (notification != null) {

				long startMillis = System.currentTimeMillis();

				ChatMessage jcMsg = new ChatMessage(true, notification.payload, null);
				AppLogger.logDebug(TAG, "jcMsg format: " + jcMsg.getJson());
				// A request not marked fromGcm and with no type takes the parsed type; a fromGcm
				// request whose payload parsed to type 0 writes its own type into the message.
				if (notification.fromGcm == false && notification.messageType == 0) {
					notification.messageType = jcMsg.getType();
				} else if (notification.fromGcm == true && jcMsg.getType() == 0) {
					jcMsg.type = notification.messageType;
				}

				// fire notification
				boolean isNotifyType = NotificationProcessor.isNotifiableType(notification.messageType);
				if (isNotifyType) {

					String name = null;

					if (notification.isGroup) {

						String uid;

						// Group create and group add notices resolve the contact from the message's own jid
						if (jcMsg.getType() == ChatMessage.GROUP_CREATE_CODE || (jcMsg.getType() == ChatMessage.GROUP_ADD_CODE && jcMsg.occupants.contains(notification.myJid))) {
							uid = jcMsg.jid;

						} else {

							// Find real id
							String real_jid = "";
							// Non-empty occupants take priority over the request jid as the
							// contact to look up.
							if (!Validator.isEmpty(jcMsg.occupants)) {
								real_jid = jcMsg.occupants;

							} else {
								real_jid = notification.jid;
							}
							uid = real_jid;
						}

						name = ContactManager.getInstance().getOrCreateContact(context, uid).getDisplayName();
						// A null or empty contact name falls back to the sender name carried in
						// the payload.
						if (name == null || name.length() == 0) {
							name = jcMsg.senderName;
						}

					} else {

						// A null jid leaves name null, and the notice is still built and fired.
						if (notification.jid != null) {
							if (notification.jid.equals("-999")) {
								name = notification.defaultName;

							} else {

								name = ContactManager.getInstance().getOrCreateContact(context, notification.jid).getDisplayName();
							}
						}
					}


					GroupMessageNotice g = null;
					PrivateMessageNotice p = null;
					if (notification.isGroup) {
						g = new GroupMessageNotice(notification.jid, name, jcMsg, notification.notiTime, notification.roomJid, notification.roomName, notification.fromGcm, notification.messageId, notification.myJid, notification.messageMode);
					}

					// Exactly one of g and p is created, so notice is never null.
					if (g == null) {
						p = new PrivateMessageNotice(notification.jid, name, jcMsg, notification.notiTime, notification.fromGcm, notification.messageId, notification.messageMode);
					}

					Notice notice = (g) == null ? p : g;

						NotificationProcessor.fireNotification(context, notice);


					long endMillis = System.currentTimeMillis();
					// Elapsed time is logged in seconds; for example, 250 ms logs 0.25.
					AppLogger.logDebug(TAG, "Class(NotificationQueue) - Method(run) - Line(1181): " + "Notification time cost: " + (endMillis - startMillis) / 1000.0);
				}
			}

		} catch (Exception e) {
			AppLogger.logError(TAG, "run:NotificationQueue:e:" + e);
		}
	}
}
