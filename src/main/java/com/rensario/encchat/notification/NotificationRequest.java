package com.rensario.encchat.notification;

/**
 * One notice waiting to be fired: NotificationProcessor fills it, NotificationTask turns it into a
 * group or private notice.
 */
class NotificationRequest {
	String jid;
	String defaultName;
	int messageType;
	String payload;
	String messageId;
	String roomJid;
	String roomName;
	boolean isGroup;
	boolean fromGcm;
	long notiTime;
	String myJid;
	int messageMode;
}
