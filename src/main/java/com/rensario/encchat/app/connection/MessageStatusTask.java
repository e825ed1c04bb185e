/*
 * Runs on the shared message-status queue and writes the "01" code into the stored chat message
 * that matches the recipient and the stanza id. The conversation list is notified only when that
 * update touched at least one row.
 */
package com.rensario.encchat.app.connection;

import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.contact.ConversationListManager;
import app.chat.Message2;
import app.chat.MessageBuilder;

import org.jivesoftware.smack.packet.Stanza;

class MessageStatusTask implements Runnable {
	final XmppStreamHandler handler;
	final String jid;
	final Stanza stanza;

	MessageStatusTask(XmppStreamHandler handler, String jid, Stanza stanza) {
		this.handler = handler;
		this.jid = jid;
		this.stanza = stanza;
	}

	@Override
	public void run() {
		int rowCount = DbFacade.updateChatMessageExpiry(handler.context, jid,
				stanza.getStanzaId(), "01");

		// A zero row count means no stored message matched, so the UI is not told about a message
		// it never showed.
		if (rowCount > 0) {
			// The Message2 built here carries only the recipient, the stanza id and the same "01"
			// code written to the database.
			Message2 message = new MessageBuilder(
					jid,
					stanza.getStanzaId(),
					"01").build();

			ConversationListManager manager = ConversationListManager
					.getInstance();
			manager.updateMessageStatus(message);
		}
	}
}
