/*
 * Connects one XMPP connection to the app's queues. Outgoing stanzas go to the outgoing queue as
 * StanzaSender tasks, and incoming stanzas arrive through PresenceListener and run as PresenceTask
 * on the incoming queue. Status updates go to a static queue that all instances share.
 * addListeners must be called before any stanza is received, and removeListeners detaches the same
 * listener objects. handleMessage decrypts encrypted bodies before handing messages to the app's
 * receiver.
 */
package com.rensario.encchat.app.connection;

import android.content.Context;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.utils.LooperThread;
import com.rensario.encchat.utils.ThreadKey;
import com.rensario.encchat.utils.ThreadRegistry;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class XmppStreamHandler {
		
	private static final String TAG = "XMPPStreamHandler";
	XMPPTCPConnection connection;
	Context context;
	private LooperThread inQueue;
	private LooperThread outQueue;
	private static final String REPLACED_MESSAGE = "Replaced by new connection";
	/**
	 * A static queue, so status updates from all handlers run on one thread, in the order they
	 * were posted.
	 */
	public static LooperThread messageStatusQueue = new LooperThread("messageStatusProcessQueue");
	
	public XmppStreamHandler(XMPPTCPConnection connection, Context context) {
		this.connection = connection;
		this.context = context;
		// Both queues come from ThreadRegistry, so handlers built with the same keys share the
		// same threads.
		this.inQueue = ThreadRegistry.getThread(ThreadKey.IN_XMPP);
		this.outQueue = ThreadRegistry.getThread(ThreadKey.OUT_XMPP);
	}
	
	private void storeFailedMessage(final Context mContext, final Message message) {
		// A new holder reloads the saved list from preferences, so each failed message is appended
		// to everything stored earlier.
		FailedMessageHolder holder = new FailedMessageHolder(mContext);
		holder.addMessage(message);
	}
	
	void enqueueIncoming(Runnable r) {
		this.inQueue.post(r);
	}
	
	/**
	 * The tag parameter is ignored; callers pass null.
	 */
	private void enqueueOutgoing(Runnable r, Stanza tag) {
		this.outQueue.post(r);
	}
	
	void queueMessageStatus(String jid, Stanza stanza) {
		messageStatusQueue.post(new MessageStatusTask(this, jid, stanza));
	}
	
	public void init() {
		
	}
	
	public void sendSubscribe(String user)
	{
		Presence subscribe = new Presence(Presence.Type.subscribe);
		// Addresses are formed by appending AppConfig.HOLDER_VALUE_E to the bare user name and to
		// the current jid.
		subscribe.setTo(user + AppConfig.HOLDER_VALUE_E);
		subscribe.setFrom(ChatService.getCurrentJid() + AppConfig.HOLDER_VALUE_E);
		sendStanza(subscribe);
	}
	
	public void sendStanza(Stanza stanza) {
		// Returns at once; sending happens later on the outgoing queue thread, and failures there
		// are not reported back to the caller.
		enqueueOutgoing(new StanzaSender(this, stanza), null);
	}
	
	public void addListeners() {
		// A null filter means every stanza the connection receives reaches PresenceListener.
		this.connection.addAsyncStanzaListener(stanzaListener, null);
	}
	
	public void sendSubscribed(String user)
	{
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(user + AppConfig.HOLDER_VALUE_E);
		subscribed.setFrom(ChatService.getCurrentJid() + AppConfig.HOLDER_VALUE_E);
		sendStanza(subscribed);
	}
	public void handleMessage(final Stanza stanza) {
		// The cast assumes a Message; PresenceTask only calls this for Message stanzas.
		final Message message = (Message) stanza;
		boolean flag = false;
		String from = org.jxmpp.util.XmppStringUtils.parseBareJid(stanza.getFrom());
		// The bare sender address decides whether decryption uses group (MUC) or one-to-one mode.
		boolean isMuc = MucHelper.isMucJid(from);
		if (CipherHelper.isEncrypted(((Message) message).getBody())) {
			String fromFilter = from;
			String decrypt = new CipherHelper(this.context, fromFilter,
					((Message) message).getBody(), 
					isMuc? ChatMode.MUC : ChatMode.SINGLE, CipherAction.DECRYPT).getOutput();
			if (Validator.isNotEmpty(decrypt)) {
				flag = true;
				message.setBody(null);
				message.setBody(decrypt);
			} else {
				// If decryption returns an empty result, the message is saved to
				// FailedMessageHolder and still dispatched with its encrypted body.
				storeFailedMessage(context, message);
				// The flag is true whenever the body looked encrypted, whether or not decryption
				// succeeded.
				flag = true;
			}
		}
		
		// A fresh receiver is used for each message and unregistered right after dispatch, so none
		// stays registered between messages.
		UnifiedMessageReceiver receiver = 
				new UnifiedMessageReceiver(this.context, null);
		
		receiver.dispatchMessage(message, flag, false);
		
		receiver.unregister();
	}
	public void registerInvitationListener() {
		MultiUserChatManager.getInstanceFor(this.connection).addInvitationListener(this.invitationListener);
	}
	
	public void sendUnsubscribe(String user) {
		Presence unsubscribe = new Presence(Presence.Type.unsubscribe);
		unsubscribe.setTo(user +  AppConfig.HOLDER_VALUE_E);
		unsubscribe.setFrom(ChatService.getCurrentJid() +  AppConfig.HOLDER_VALUE_E);
		sendStanza(unsubscribe);
	}
	
	public void removeListeners() {
		try {
			this.connection.removeAsyncStanzaListener(stanzaListener);
			MultiUserChatManager.getInstanceFor(this.connection).removeInvitationListener(this.invitationListener);
		}
		catch (Exception e1) {
			AppLogger.logError(TAG, "removePacketListener e:" + e1.toString());
		}
	}
	
	public void disconnect() {
		try {
			// Sends an unavailable presence as part of disconnecting, so contacts see the user go
			// offline.
			this.connection.disconnect(new Presence(Presence.Type.unavailable));
		}
		catch (SmackException.NotConnectedException e1)
		{
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Created with the handler, so registerInvitationListener and removeListeners work on the same
	 * object and removal matches what was added.
	 */
	protected InvitationListener invitationListener = new NoOpInvitationListener(this);
	/**
	 * The same instance is added in addListeners and removed in removeListeners.
	 */
	protected StanzaListener stanzaListener = new PresenceListener(this);
}
