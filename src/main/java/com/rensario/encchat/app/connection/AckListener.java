/*
 * Called when the server acknowledges a stanza sent with stream management; it queues a status
 * update for the recipient and for the stanza held by the owning StanzaSender, not for the
 * acknowledged stanza passed in.
 */
package com.rensario.encchat.app.connection;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Stanza;

class AckListener implements StanzaListener{
	final StanzaSender sender;
	final String to;

	AckListener(StanzaSender sender, String to) {
		this.sender = sender;
		this.to = to;
	}

	@Override
	public void processPacket(Stanza acknowledgedStanza) {
		sender.handler.queueMessageStatus(to, sender.stanza);
	}
}
