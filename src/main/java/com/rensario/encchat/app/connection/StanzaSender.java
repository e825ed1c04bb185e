/*
 * Runs on the handler's outgoing queue, sends one stanza and arranges a status update for its
 * recipient. With stream management on, the update waits for the server's acknowledgement through
 * AckListener; otherwise it is queued as soon as the stanza is sent.
 */
package com.rensario.encchat.app.connection;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.util.AppLogger;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.sm.StreamManagementException;

class StanzaSender implements Runnable {
	final XmppStreamHandler handler;
	final Stanza stanza;

	StanzaSender(XmppStreamHandler handler, Stanza stanza) {
		this.handler = handler;
		this.stanza = stanza;
	}

	@Override
	public void run() {

		try {

			// The recipient is stripped of AppConfig.HOLDER_VALUE_E, which gives the key used for
			// the status update.
			String to = stanza.getTo().replace(AppConfig.HOLDER_VALUE_E, "");
			handler.connection.setFromMode(XMPPConnection.FromMode.USER);

			if (handler.connection.isSmEnabled()) {

				try {
					// The listener is registered before sending so an acknowledgement arriving
					// quickly is not missed. If stream management turns out to be off, the
					// exception is logged and the stanza is still sent, but no status follows.
					handler.connection.addStanzaIdAcknowledgedListener(stanza.getStanzaId(), new AckListener(StanzaSender.this, to));
				} catch (StreamManagementException.StreamManagementNotEnabledException ignore) {
					AppLogger.logException("XMPPStreamHandler", ignore);
				}

				handler.connection.sendStanza(stanza);

			} else {
				handler.connection.sendStanza(stanza);
				handler.queueMessageStatus(to, stanza);
			}

		} catch (SmackException.NotConnectedException e) {
			e.printStackTrace();

		}
	}
}
