package com.rensario.encchat.app.connection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * A group-chat invitation listener with an empty callback, so any invitation it receives is
 * dropped with no reply.
 */
class NoOpInvitationListener implements InvitationListener {
	final XmppStreamHandler handler;

	NoOpInvitationListener(XmppStreamHandler handler) {
		this.handler = handler;
	}

	@Override
	public void invitationReceived(XMPPConnection packet, MultiUserChat newMucChat, 
			String newMucRoomJid, String aMessage, String aReason, Message smsg) {
	}
}
