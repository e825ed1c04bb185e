package com.rensario.encchat.app.connection;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;

import java.util.HashMap;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

/**
 * Receives every stanza from the connection's async listener. Stanzas with a sender are handed to
 * the handler's incoming queue as a PresenceTask, so no work runs in the Smack callback.
 */
class PresenceListener implements StanzaListener{
	final XmppStreamHandler handler;

	PresenceListener(XmppStreamHandler handler) {
		this.handler = handler;
	}

	@Override
	public void processPacket(Stanza packet) {
		// Stanzas without a sender address are ignored entirely.
		if (packet.getFrom() != null) {
			
			// bare JID without the domain part
			final String from = org.jxmpp.util.XmppStringUtils.parseBareJid(packet.getFrom())
					.replace(AppConfig.HOLDER_VALUE_E, "");
			
			// Created lazily here so that PresenceTask, which puts into and removes from this map,
			// can rely on it being non-null.
			if (ChatService.lastSeenMap == null) {
				ChatService.lastSeenMap = new HashMap<String, String>();
			}
			
			Runnable task = new PresenceTask(this, packet, from);

			handler.enqueueIncoming(task);
		}
	}
}
