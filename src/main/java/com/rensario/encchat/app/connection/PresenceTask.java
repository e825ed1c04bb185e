package com.rensario.encchat.app.connection;

import android.os.Bundle;
import android.util.Base64;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.util.AppLogger;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Handles one incoming stanza on the incoming queue thread. For presence, it branches on the type:
 * online and subscribed mark the contact online, unavailable records last seen, and subscribe or
 * unsubscribe requests get an automatic reply. Message stanzas go back to the handler's
 * handleMessage. ChatService.lastSeenMap, which PresenceListener guarantees exists, is shared
 * state that these branches add to and remove from.
 */
class PresenceTask implements Runnable{

	final PresenceListener listener;
	final Stanza stanza;
	final String jid;

	PresenceTask(PresenceListener listener, Stanza stanza, String jid) {
		this.listener = listener;
		this.stanza = stanza;
		this.jid = jid;
	}

	@Override
	public void run() {

		if (stanza instanceof Presence) {
			Presence presence = (Presence) stanza;

			switch (presence.getType()) {
			case available:
				handleOnline(presence);
				break;
			case unavailable:
				markOffline();
				break;
			case subscribe:
				replySubscribed(presence);
				break;
			case subscribed:
				markOnline();
				break;
			case unsubscribe:
				replyUnsubscribe(presence);
				break;
			// Types not listed, such as unsubscribed or error, are ignored.
			default:
				break;
			}
		} else if (stanza instanceof Message) {
			listener.handler.handleMessage(stanza);
		}
	}

	private void markOnline() {
		// The map stores the jid as both key and value, so it works as a set of online contacts.
		ChatService.lastSeenMap.put(jid, jid);
		broadcastStatus(jid, true, null);
	}

	/**
	 * Sends a local broadcast with the jid and online flag; the status text key is added only when
	 * a message is given, so receivers must allow for its absence.
	 */
	private void broadcastStatus(String from, boolean b, String message) {
		Bundle extras = new Bundle();
		extras.putString("KEY_JID", from);
		extras.putBoolean("KEY_BOOLEAN_STATUS_ISONLINE", b);

		if (message != null) {
			extras.putString("KEY_STATUS_TEXT", message);
		}

		LocalBroadcastHelper.getInstance().sendBroadcast(
				listener.handler.context,
				ChatService.REFRESH_STATUS_ACTION, extras);
	}

	private void replyUnsubscribe(Presence presence) {

		// Replies by confirming the unsubscription, swapping the request's from and to so the
		// answer goes back to the sender.
		Presence unsubscribed = new Presence(
				Presence.Type.unsubscribed);

		unsubscribed.setTo(presence.getFrom());
		unsubscribed.setFrom(presence.getTo());

		ConnectionManager.getInstance(listener.handler.context).getMessageSender()
				.sendStanza(unsubscribed);
	}

	private void markOffline() {
		ChatService.lastSeenMap.remove(jid);
		// Last seen is only updated for contacts the ContactManager already knows.
		final Contact contact = ContactManager.getInstance().findById(jid);

		if (contact != null) {

			long now = System.currentTimeMillis();
			// The timestamp only moves forward: with a stored 1,500 and now 1,200 (after a clock
			// change), nothing is saved.
			if (now > contact.getLastSeen()) {
				contact.setLastSeen(now);
				contact.updateInDatabase();
				ContactManager.getInstance().updateLastSeen(contact);
			}
		}
	}

	private void replySubscribed(Presence mPresence) {
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(mPresence.getFrom());
		subscribed.setFrom(mPresence.getTo());

		ConnectionManager.getInstance(listener.handler.context).getMessageSender()
				.sendStanza(subscribed);
	}

	private void handleOnline(final Presence presence) {

		AppLogger
				.logDebug(
						"XMPPStreamHandler",
						"Class(XMPPStreamHandler) - Method(handleWhenFriendOnline) - Line(195): Friend online: "
								+ presence.toXML());
		ChatService.lastSeenMap.put(jid, jid);
		String currentJid = ChatService.getCurrentJid();

		// Presence from the user's own jid is skipped, so the user's own contact entry is never
		// updated.
		if (!currentJid.equals(jid)) {

			final Contact contact = ContactManager.getInstance().findById(jid);

			if (contact != null) {
				// Set on the in-memory contact first; when the status is the replaced-connection
				// text, this value is not saved to the database.
				contact.setLastSeen(System.currentTimeMillis());

				if (presence.getStatus() != null) {

					String status = presence.getStatus();

					// This status is sent by the server when the same account logs in again, so it
					// is not stored as the contact's status, but it is still broadcast below.
					if (!"Replaced by new connection".equals(status)) {

						// A blank status is replaced with AppConfig.OK_AVAILABLE_TEXT, so
						// listeners receive that text rather than an empty string.
						if (Validator.isBlank(status)) {
							status = AppConfig.OK_AVAILABLE_TEXT;
							contact.setStatusMessage(status);
						} else if (status
								.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")) {

							try {
								byte[] data = status.getBytes();
								contact.setStatusMessage(new String(Base64.decode(data,
										Base64.NO_WRAP)));
							} catch (Exception e) {
								contact.setStatusMessage(status); // not base 64 but a
																	// normal status text
							}
						} else {
							contact.setStatusMessage(status);
						}

						contact.updateInDatabase();
						ContactManager.getInstance().updateStatus(contact);
						ContactManager.getInstance().updateLastSeen(contact);
					}

					// The broadcast uses the local status variable, which holds the raw or
					// blank-replaced text and never the decoded form.
					broadcastStatus(jid, true, status);
				} else {
					contact.updateInDatabase();
					ContactManager.getInstance().updateLastSeen(contact);
					broadcastStatus(jid, true, null);
				}
			}
		}
	}
}
