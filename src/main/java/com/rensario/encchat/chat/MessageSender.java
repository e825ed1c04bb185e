/*
 * Builds XMPP message stanzas for one peer, a group, or a list of peers, and keeps the local
 * message records in step through DbFacade. The constructor fixes sendType, and send() uses it to
 * pick one private path. That path builds a Message, may encrypt the body with CipherHelper,
 * stores or updates a record, and hands the stanza to ConnectionManager or to an SMS task. send()
 * calls the overridable hooks in order: onStart, then onStanzaSent from inside the path, then
 * onSendResult. setEncrypted and setSmsTarget must be called before send(), because the paths read
 * encrypted and sms. The static helpers look up stored records by JSON bodies built with
 * ChatMessage.createAudioRef, then either rewrite the record or create a sender and call prepare()
 * and then send().
 */
package com.rensario.encchat.chat;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.appconus.hieuvo.timesync.TimeSync;
import com.drasarex.sdk.log.Logger;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.conversation.ConversationContentObject;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.smslogic.SmsMode;
import com.rensario.encchat.ui.pro.ConversationTime;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import android.util.Base64;
import app.timestamp.SenderTimestampExtension;
import muc.receipt.BlockedDeliveryReceipt;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {
	private static final String LOG_TAG = "SendMsgTool";
	private Context context;
	/**
	 * remoteName carries the message body text in every send path, not a display name: it is what
	 * setBody and the record inserts receive.
	 */
	private String peerJid = null, remoteName;
	/**
	 * Read only by TYPE_BROADCAST; peerJid stays null in that case.
	 */
	private String[] peerJids = null;
	/**
	 * log gathers diagnostic lines across calls. extra is stored with the record by
	 * sendSystemMessage. stanzaId is overwritten by each path with the id of the latest Message it
	 * built, and getStanzaId returns it.
	 */
	private String log = "", extra, stanzaId;
	/**
	 * skipStore makes sendEncryptedText send a plaintext body and write no record. encrypted
	 * decides whether CipherHelper is used.
	 */
	private boolean skipStore = false, encrypted = false;
	private int sendType = 0;
	/**
	 * TYPE_AUDIO_LOADING, TYPE_IMAGE_LOADING and TYPE_IMAGE_ERROR all take the same record-only
	 * path in send().
	 */
	public static final int TYPE_CHAT = 1, TYPE_BROADCAST = 2, TYPE_AUDIO_LOADING = 3, TYPE_AUDIO = 4,
			                TYPE_IMAGE_LOADING = 5, TYPE_IMAGE_ERROR = 6, TYPE_IDENTITY = 7, 
			                TYPE_IDENTITY_ERROR = 8, TYPE_RAW = 10, TYPE_DIRECT = 11,
			                TYPE_SIGNAL = 12;
	/**
	 * Public so that callers can read the outcome after send(). It is 1000 after construction and
	 * 1100 while sending. It becomes 1011 once the switch returns and 1012 if an exception
	 * escaped.
	 */
	public int status = 1000;
	/**
	 * Used only by sendTextDirect, which sends on this connection instead of through
	 * ConnectionManager.
	 */
	private XMPPConnection connection;
	/**
	 * Set together with smsTarget by setSmsTarget. When true, sendEncryptedText queues an
	 * SmsSendTask instead of sending the XMPP stanza.
	 */
	private boolean sms = false;
	private String smsTarget = null;
	/**
	 * The stanza being built by sendEncryptedText or sendIdentityExchange. Each call replaces it,
	 * so after a broadcast it holds the last recipient's message.
	 */
	Message pendingMessage;
	
	private static final boolean DEBUG = false;

	/**
	 * Leaves sendType at 0, which send() has no case for. This form suits sendChatState, which
	 * needs only peerJid and context.
	 */
	public MessageSender(final Context context,
			final String peerJid) {

		this.context     = context;
		this.peerJid     = peerJid;
	}

	public MessageSender(final Context context,
			final String peerJid,
			final String remoteName) {

		this.sendType    = TYPE_CHAT;
		this.context     = context;
		this.remoteName  = remoteName;
		this.peerJid     = peerJid;
	}

	public MessageSender(final Context context,
			final String peerJid,
			final String remoteName,
			final int sendType,
			final String extra) {

		this.sendType    = sendType;
		this.context     = context;
		this.remoteName  = remoteName;
		this.peerJid     = peerJid;
		this.extra		 = extra;
	}

	/**
	 * The only constructor that sets stanzaId. The static helpers use it with TYPE_AUDIO, so that
	 * dispatchMessage re-sends an existing record under its stored id.
	 */
	private MessageSender(final Context context,
	        final String peerJid, 
			final String remoteName, final int sendType, final String stanzaId, final String extra ) {
		
		this.sendType    = sendType;
		this.context     = context;
		this.remoteName  = remoteName;
		this.peerJid     = peerJid;
		this.stanzaId    = stanzaId;
		this.extra		 = extra;
	}

	/**
	 * With skipStore true, a chat send neither encrypts nor stores a record.
	 */
	public MessageSender(final Context context, 
			final String peerJid, 
			final String remoteName, 
			final boolean skipStore) {
		
		this.sendType    = TYPE_CHAT;
		this.context     = context;
		this.remoteName  = remoteName;
		this.peerJid     = peerJid;
		
		this.skipStore    = skipStore;
	}

	/**
	 * groupJid is kept in extra, which sendSystemMessage stores with its placeholder record.
	 */
	public MessageSender(final Context context, 
			final String peerJid, 			
			final String remoteName, 
			final String stanzaIdExtra, 
			final int sendType, 
			final String groupJid) {

		this.sendType    = sendType;
		this.context     = context;
		this.remoteName  = remoteName;
		this.peerJid     = peerJid;
		this.extra		 = groupJid;
	}
		
	/**
	 * TYPE_DIRECT sends on the given connection with no connectivity check.
	 */
	public MessageSender(final Context context, 
		final String peerJid, 			
		final String remoteName, 
		final XMPPConnection connection) {
	
		this.sendType    = TYPE_DIRECT;
		this.context     = context;
		this.remoteName  = remoteName;
		this.peerJid     = peerJid;
		this.connection = connection;
	}
	
	/**
	 * peerJid stays null, so onSendResult receives null as its who argument for broadcasts.
	 */
	public MessageSender(final Context context, 
			final String[] peerJids, 			
			final String remoteName) {

		this.sendType    = TYPE_BROADCAST;
		this.context     = context;
		this.remoteName  = remoteName;
		this.peerJids    = peerJids;
	}
	
	/**
	 * Send Message
	 */
	public void send() {
		
		// Runs before status leaves 1000, so a hook that reads status at this point sees the
		// initial value.
		onStart();
        
        this.status = 1100;

        try {
        	// A sendType with no case here, such as 0 from the two-argument constructor, sends
        	// nothing but still ends with status 1011 and onSendResult.
        	switch (this.sendType) {
    	        // Loading and error types only write a placeholder record through
    	        // sendSystemMessage; no stanza leaves the device.
    	        case TYPE_AUDIO_LOADING: {
    	        	sendSystemMessage(peerJid, remoteName);
        		    break;
        	    }
    	        case TYPE_IMAGE_LOADING: {
    	        	sendSystemMessage(peerJid, remoteName);
        		    break;
        	    }
    	        case TYPE_IMAGE_ERROR: {
    	        	sendSystemMessage(peerJid, remoteName);
    		        break;
    	        }

    	        case TYPE_CHAT: {
    		        sendEncryptedText(peerJid, remoteName);
    		        break;
    		    }
    	        
    	        // An identity error goes out as a plain body, with no encryption and no record.
    	        case TYPE_IDENTITY_ERROR: {
    	        	 sendPlainText(peerJid, remoteName);
    		         break;
    	            }
    	        case TYPE_IDENTITY: {
    	        	sendIdentityExchange(peerJid, remoteName);
    	            break;
    	        }

    	        // Each JID is resolved through getOrCreateContact before the exclusion check. Each
    	        // remaining peer gets its own stanza and record, so stanzaId ends as the last
    	        // peer's id.
    	        case TYPE_BROADCAST: {
    		        for (int i = 0; i < this.peerJids.length; i++) {
    		        	if (!ContactManager.getInstance().isExcluded(ContactManager.getInstance().getOrCreateContact(context, this.peerJids[i]))) {
    		        		final String chatTo = this.peerJids[i];
    		        		sendEncryptedText(chatTo, remoteName);
    		        	}
    		        }
    		        break;
    	        }
    	        
    	        case TYPE_DIRECT: {
    	        	sendTextDirect(peerJid, remoteName);
    	            break;
    	        }
    	        
    	        // Needs stanzaId from the private constructor; dispatchMessage updates and
    	        // re-sends that record.
    	        case TYPE_AUDIO: {
    	        	dispatchMessage(peerJid, remoteName, stanzaId);
    	            break;
    	        }
        	}
        	
        	this.status = 1011;
        	
        } catch (Exception e) {
        	this.log += "Exception:e:"+e+"\n";
        	this.status = 1012;
        	
        	AppLogger.logError(LOG_TAG, "begin:e:"+e);
        }
        
        // Called on both success and failure; callers tell them apart through status.
        onSendResult(this.sendType, this.peerJid);
	}
	
	/**
	 * The stanza goes to this.peerJid, not to remote, and carries a BlockedDeliveryReceipt for
	 * remote with the given state. The method returns true whenever both JIDs are non-null, even
	 * when it is offline and nothing is sent.
	 */
	public boolean sendChatState(String remote, final boolean state) {

		// This local shadows the public status field, so sendChatState never changes the field.
		boolean status = false;
		
		if ((this.peerJid != null) && (remote != null)) {
			
			Message msg = new Message(this.peerJid, Message.Type.normal);
			
			BlockedDeliveryReceipt rr = new BlockedDeliveryReceipt(remote, state);
			msg.addExtension(rr);
			
			if (ChatService.isXmppConnected(context)) {
		        ConnectionManager.getInstance(context).getMessageSender().sendStanza(msg);
			}
			
			status = true;
		}
		
		return status;
	}	
	
	/**
	 * Sends nothing. The Message is built only for its generated stanza id. A record is built only
	 * when DbFacade.isMessageNotExists reports that id.
	 */
	private boolean sendSystemMessage(final String peerJid,
			final String remoteName) {

		Message msg = new Message( peerJid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
		// A fresh id from Smack's generator becomes the placeholder record's id and later the
		// value of getStanzaId.
		this.stanzaId = msg.getStanzaId();

		if (DbFacade.isMessageNotExists(this.context, this.stanzaId)){
			
			// The record time comes from TimeSync rather than the device clock, written as the
			// number returned by getTime.
			final String mStampFormat = String.valueOf(TimeSync.getInstance().getTime());
			
			DbFacade.insertMessageRecord(this.context, this.encrypted,
			                         										 peerJid, 
			                         										 this.stanzaId, 
			                         										 "1",
			                         										 "-1",
			                         										 remoteName,
			                         										 this.extra,
			                         										 false,
			                         										 mStampFormat,
			                         										 "");
		}
		
		// Fires even when a record with this id already existed.
		onStanzaSent(this.stanzaId);

		return true;
	}
	
	/**
	 * Re-sends an existing record under the caller's stanzaId. updateMessageData must return a
	 * positive id before anything is built. The stored TIMESTAMP for that id becomes the sender
	 * timestamp, so the stanza and the stored row agree.
	 */
	private boolean dispatchMessage(final String peerJid,
			final String remoteName,
			final String stanzaId) {
		
		boolean isSent = false;
		// Passing "00" together with the body rewrites the stored row. A non-positive return skips
		// the whole send, and no connection error is broadcast.
		final int insertId = DbFacade.updateMessageData(this.context, this.encrypted,
																			            						remoteName,
																			            						peerJid, 
																			            						stanzaId,
																			            						"00");
		if (insertId > 0){
			
			final boolean XMPPisConnected = ChatService.isXmppConnected(context);
			boolean isMuc = false;
			Message msg = null;		
			// When offline, the record has already been updated, and only NO_CONNECTION_ACTION is
			// broadcast.
			if (XMPPisConnected == true) {
			    
		        String marshalled="";
		        
		        // A JID containing "conference" is sent as groupchat to the bare JID. Any other
		        // JID gets AppConfig.HOLDER_VALUE_E appended and is sent as chat.
		        if (peerJid.contains("conference")){
	    	        isMuc = true;
		        	msg  = new Message(peerJid, Message.Type.groupchat);
		        }else{
		        	msg  = new Message(peerJid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
		        }

				
				// Read before sending, because its TIMESTAMP value goes into the
				// SenderTimestampExtension further down.
				HashMap<String, String> info = ContactDatabase.getInstance(context)
						.getMessageDetails(stanzaId);
				// Replaces the generated id with the record's id, so the stanza and any receipt
				// for it refer to the stored row.
				msg.setStanzaId(stanzaId);
				this.onStanzaSent(stanzaId);

				// CipherHelper takes the plaintext in its constructor. reset() followed by
				// getOutput() gives the ciphertext, in MUC mode for group JIDs.
				if (this.encrypted == true) {
			        final ChatMode chatMode = isMuc?ChatMode.MUC:ChatMode.SINGLE;
			        final CipherHelper cipherHelper = new CipherHelper(context, peerJid, remoteName, chatMode, CipherAction.ENCRYPT);
			        cipherHelper.reset();
			        marshalled = cipherHelper.getOutput();
				}else{
					marshalled = remoteName;
				}

				msg.setBody(marshalled);

		        //add delivery receipt if not muc
		        if (!MucHelper.isMucJid(peerJid)){
					// The receipt request is decided by MucHelper.isMucJid, which is a separate
					// test from the "conference" substring check used to pick the message type.
					msg.addExtension(new DeliveryReceiptRequest());
				}
		        
				final String mStamp = info.get("TIMESTAMP");
				msg.addExtension(new SenderTimestampExtension(mStamp));
		        //send		        
				ConnectionManager.getInstance(context).getMessageSender().sendStanza(msg);
				
				// A successful send is logged through logError under the MSG_SEND tag, with the
				// recipient and the stanza id.
				Logger.getInstance().logError(LOG_TAG, "MSG_SEND", 
						String.format("Process|%s|%s", msg.getTo(), msg.getStanzaId()), 
						"MASKINGID", 
						AppSettings.getActivationKey());				
				this.onStanzaSent(stanzaId);
			}else{
				this.showConnectionError();
			}
		}
		return isSent;
	}
	
	/**
	 * Needs a non-empty body. It sets no stanzaId and writes no record; when offline, it only
	 * broadcasts the connection error.
	 */
	private boolean sendPlainText(final String peerJid,
			final String remoteName) {
		
		boolean isSent = false;

		if ((remoteName != null) && (remoteName.length() > 0)) {
			
			Message msg = null;
			if (peerJid.contains("conference")){
				msg = new Message(peerJid, Message.Type.groupchat);
			}else{
				msg = new Message(peerJid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
			}

			final boolean XMPPisConnected = ChatService.isXmppConnected(context);
			if (XMPPisConnected == true) {
			    msg.setBody(remoteName);
					
				if (!MucHelper.isMucJid(peerJid)) {
		            msg.addExtension(new DeliveryReceiptRequest());
				}
				ConnectionManager.getInstance(context).getMessageSender().sendStanza(msg);
				isSent = true;
			}else{
				this.showConnectionError();
			}
		} else {
			log += "text is null or length = 0\n";
		}
		
		return isSent;
	}	
	
	/**
	 * Sends on the supplied connection. A NotConnectedException is only logged: the record is
	 * still inserted and the method still returns true.
	 */
	private boolean sendTextDirect(final String peerJid,
			final String remoteName) {
		
		boolean isSent = false;
		
		if ( (remoteName != null) && (remoteName.length() > 0) ) {

			Message msg = null;

			if (peerJid.contains("conference")){
				msg = new Message(peerJid, Message.Type.groupchat);
			}else{
				msg = new Message(peerJid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
			}

			msg.setBody(remoteName);

			if (!MucHelper.isMucJid(peerJid)) {
	            msg.addExtension(new DeliveryReceiptRequest());
			}
			
			try {
				connection.sendStanza(msg);
			} catch (final SmackException.NotConnectedException e) {
				AppLogger.logException(LOG_TAG, e);
			}
			
			final boolean muc = false;
			
			// Read after sending; the id is generated when the Message is built, so it is the same
			// one the stanza carried.
			this.stanzaId = msg.getStanzaId();
			// Inserted with an empty timestamp and muc false, even for conference JIDs.
			DbFacade.insertMessageRecord(this.context, this.encrypted,
					peerJid, 
					this.stanzaId, 
					"1",
					"00", 
					remoteName,
					"",
					muc,
					"",
					"");
			
			isSent = true;
		} else {
			log += "text is null or length = 0\n";
		}
				  
		return isSent;
	}
	
	private boolean sendEncryptedText(final String peerJid,
			final String remoteName) {
		
		boolean isSent = false;
		// If ConnectionManager is not online but the network is up, this asks for the ONLINE state
		// without waiting. The isXmppConnected check further down may therefore still fail,
		// leaving only the stored record.
		if (ConnectionManager.getInstance(context).isOnline() == false){
			if (ChatService.isNetworkConnected(context.getApplicationContext())){
				ConnectionManager.getInstance(context).requestState(ConnectionState.ONLINE);
			}
		}
		
		if ((remoteName != null) && (remoteName.length() > 0)) {
		
			boolean isMuc = false;

			// The same "conference" test as in the other paths chooses groupchat to the bare JID,
			// or chat to the JID with HOLDER_VALUE_E appended.
			if (peerJid.contains("conference")){
	    	    isMuc = true;
	    	    pendingMessage = new Message(peerJid, Message.Type.groupchat);
			}else{
				pendingMessage = new Message(peerJid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
			}

			String marshalled = "";

			// skipStore forces plaintext even when encrypted is set.
			if ((this.encrypted == true) && (this.skipStore == false)) {
				ChatMode chatMode = ChatMode.SINGLE;
		        if (isMuc == true){
					chatMode = ChatMode.MUC;
				}
				
				final CipherHelper cipherHelper =
					new CipherHelper(context, peerJid, remoteName, 
						                     chatMode, CipherAction.ENCRYPT);
				
				
				cipherHelper.reset();
        		marshalled = cipherHelper.getOutput();
        		// An empty or null ciphertext is only logged; it is still set as the body and
        		// sent.
        		if (marshalled == null || marshalled.isEmpty()){
        			Logger.getInstance().logInfo(LOG_TAG, "SINGLE_ENCRYPT_FAILED", "Encrypt message failed", "MASKINGID", AppSettings.getActivationKey());
        		}
        		
				pendingMessage.setBody(marshalled);
			}else{
				marshalled = remoteName;
				pendingMessage.setBody(remoteName);
			}

			// The id is taken before the record insert, so the stanza and the stored row share it.
			this.stanzaId = pendingMessage.getStanzaId();
			onStanzaSent(this.stanzaId);

			// One timestamp feeds both the stanza extension and the record, so they agree exactly.
			final String mStampFormat = String.valueOf(TimeSync.getInstance().getTime());
			pendingMessage.addExtension(new SenderTimestampExtension(mStampFormat));
			
			ContentValues messageValues = null;

			// With skipStore set, messageValues stays null, which also keeps the SMS branch below
			// from queuing anything.
			if (this.skipStore == false){ 
				final String seqnum = "";
				// An SMS send is stored with "01" and flagged as sms; XMPP sends use "00".
				messageValues = DbFacade.insertMessageRecord(this.context, this.encrypted,
			                         										 peerJid, 
			                         										 this.stanzaId,
			                         										 "1",
			                         										 (this.sms == true)?"01":"00", 
			                         										 remoteName,
			                         										  seqnum,
			                         										 this.sms, 
			                         										 mStampFormat, 
			                         										 "");
			}

			// In SMS mode the XMPP stanza is never sent. SmsSendTask receives the plaintext, the
			// record's ID column and smsTarget, and it reports back through onSmsResult.
			if (this.sms == true){
				SmsMode smsMode = SmsMode.PLAIN;
				if ((this.encrypted == true)){
					smsMode = SmsMode.ENCRYPTED;
				}
				
				if (messageValues != null){
				  new SmsSendTask(this, context, smsMode, remoteName, stanzaId, smsTarget, messageValues.getAsLong("ID"), peerJid).enqueue();
				}
			}else{
				
				if (!isMuc){
					//add delivery receipt
					pendingMessage.addExtension(new DeliveryReceiptRequest());
				}
				
				// When XMPP is not connected, nothing is sent and no error is broadcast; only the
				// stored record remains.
				if (ChatService.isXmppConnected(context)) {
			        ConnectionManager.getInstance(context).getMessageSender().sendStanza(pendingMessage);
					
					Logger.getInstance().logError(LOG_TAG, "MSG_SEND", 
							String.format("Process|%s|%s", pendingMessage.getTo(), pendingMessage.getStanzaId()), 
							"MASKINGID", 
							AppSettings.getActivationKey());				
				}
			}
			
		} else {
			log += "text is null or length = 0\n";
			AppLogger.logError(LOG_TAG, log);
		}
		
		return isSent;
	}	
	
	private boolean sendIdentityExchange(final String peerJid,
			final String remoteName) {
		
		boolean isEnqueued = false;

		if ((remoteName != null) && (remoteName.length() > 0)) {

			if (peerJid.contains("conference")){
				pendingMessage = new Message(peerJid, Message.Type.groupchat);
			}else{
				pendingMessage = new Message(peerJid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
			}
						
			// A null result means there is no earlier identity message for this peer and body, so
			// a new row is inserted; otherwise a row is updated.
			String extra = DbFacade.getIdenMsgId(context, peerJid, remoteName);

			String marshalled = remoteName;
					
			final String stanzaId = pendingMessage.getStanzaId();
			
			// The record id prefix comes from a substring of the body. For example, a body
			// containing "iden_xchange_error" is stored as "iden_err" plus the id. A body that
			// matches none of the three substrings stores nothing, but it is still sent below.
			if (extra == null){
				 if (remoteName.contains("iden_xchange_approve")){
					 DbFacade.insertMessageAt(context, 
							 										peerJid, 
							 										"iden_app"+ pendingMessage.getStanzaId(),
							 										"1", 
							 										"00", 
							 										this.remoteName, 
							 										false, 
							 										new Date(), 
							 										peerJid, 
							 										"", 
							 										"" );
				 }else if (remoteName.contains("iden_xchange_error")){
					 DbFacade.insertMessageAt(context, 
							 										peerJid, 
							 										"iden_err"+ pendingMessage.getStanzaId(),
							 										"1", 
							 										"00", 
							 										this.remoteName, 
							 										false, 
							 										new Date(), 
							 										peerJid, 
							 										"", 
							 										"" );
				 }else if (remoteName.contains("iden_xchange_add")){
					 DbFacade.insertMessageAt(context, 
							 										peerJid, 
							 										"iden_req"+ pendingMessage.getStanzaId(),
							 										"1", 
							 										"00", 
							 										this.remoteName, 
							 										false, 
							 										new Date(), 
							 										peerJid, 
							 										"", 
							 										"" );
				 }
				
			}else{
				 if (remoteName.contains("iden_xchange_approve")){
					 DbFacade.updateMessageData(context, false, marshalled, peerJid, "iden_app"+ stanzaId, "00");
				 }else if (remoteName.contains("iden_xchange_error")){
					 DbFacade.updateMessageData(context, false, marshalled, peerJid, "iden_err"+ stanzaId, "00");
				 }else if (remoteName.contains("iden_xchange_add")){
					 DbFacade.updateMessageData(context, false, marshalled, peerJid, "iden_req"+ stanzaId, "00");
				 }
				
			}
		    // Waits for XMPP for at most five 200 ms sleeps, because --i counts 4 down to 0, so
		    // about one second in all. An interrupt ends the wait early.
		    int i=5;
			while ((ChatService.isXmppConnected(context) == false) && (--i >= 0)){
				try {
					
					Thread.sleep(200);
				} catch (final InterruptedException e) {
					break;
				}				
			}
				
			pendingMessage.setBody(remoteName);
					
			// markMessageRead is given the unprefixed stanza id; no read-marking happens when
			// offline.
			if (ChatService.isXmppConnected(context)) {
			    ConnectionManager.getInstance(context).getMessageSender().sendStanza(pendingMessage);
				DbFacade.markMessageRead(context, stanzaId);
			}
			
			// Reports true once a non-empty body is handled, whether or not the stanza was sent.
			isEnqueued = true;
		}else{
			log += "text is null or length = 0\n";
		}
		
		return isEnqueued;
	}	
	
	/**
	 * Broadcasts NO_CONNECTION_ACTION with no extras; dispatchMessage and sendPlainText call it
	 * when XMPP is down.
	 */
	private void showConnectionError(){
		LocalBroadcastHelper.getInstance().sendBroadcast(context,
		        	ChatService.NO_CONNECTION_ACTION, null);
	}
	
	/**
	 * Override Methods
	 */
	public void onStart()                   {}
	/**
	 * Empty hook that the static helpers call just before send().
	 */
	public void prepare() {}

	/**
	 * Overrides may be called more than once per send with the same id, as dispatchMessage does,
	 * and also for placeholders that were never sent.
	 */
	public void onStanzaSent(String stanzaId) {}

	/**
	 * On send result
	 * 
	 * @param sendType
	 * @param who
	 */
	public void onSendResult(final int sendType, final String who) {
	}

	/**
	 * On send error
	 * 
	 * @param who
	 */
	public void onSendError(String who) {
	}
	
	/**
	 * SmsSendTask calls this with true when the SMS completes and false when it fails.
	 */
	public void onSmsResult(final boolean success) {}
	
	/**
	 * Setter
	 */
    public void setEncrypted(final boolean encrypted) { this.encrypted = encrypted; }
    /**
     * msisdn is used only while sms is true, as the SmsSendTask target.
     */
    public void setSmsTarget(final boolean sms, final String msisdn) { this.sms = sms; this.smsTarget = msisdn;}

	/**
	 * Getter
	 */
    public boolean isEncrypted() { return this.encrypted; }
    public boolean isSms() {return this.sms;}
    /**
     * Builds a UI entry with a freshly generated id that replaces stanzaId. Nothing is stored or
     * sent, and the status values are fixed at "1" and "00".
     */
    public ConversationContentObject createConversationEntry() {

    	final String mStampFormat = TimeStampFormatter.getInstance().nowDateTime();
		final Message msg = new Message();
		this.stanzaId = msg.getStanzaId();
			
		final ConversationContentObject mItem = ConversationContentObject.createFromMessage(context, this.peerJid,
					                                  this.stanzaId, "1", "00", 
					                                  this.remoteName, mStampFormat, new ConversationTime(mStampFormat));		
		return mItem;
	}

    /**
     * This is null until a path or the private constructor sets it. After a broadcast it is the
     * last recipient's id.
     */
    public String getStanzaId() {
    
    	return this.stanzaId;
    }
    
    /**
     * Parses the body through ChatMessage, maps broadcast variants to their base type, and writes
     * the type name under "mt". For example, a BROADCAST_IMG_CODE body is tagged with
     * typeToName(IMG_CODE). An unlisted type, or a body that is not JSON, returns null.
     */
    public static String tagMessageType(final String marshalled) {
    	String tagged = null;
    	int mt = (new ChatMessage(true, marshalled, null)).getType();
    	
    	switch(mt) {
    		case ChatMessage.TEXT_CODE: 
    		case ChatMessage.IMG_CODE:
    		case ChatMessage.LOCATION_CODE:
    		case ChatMessage.VCARD_CODE:
    		case ChatMessage.AUDIO_CODE:
    		case ChatMessage.VIDEO_CODE:
    			break;
    		case ChatMessage.BRO_CODE:
    			mt = ChatMessage.TEXT_CODE;
    			break;
    		case ChatMessage.BROADCAST_IMG_CODE:
    			mt = ChatMessage.IMG_CODE;
    			break;
    		case ChatMessage.BROADCAST_LOCATION_CODE: 
    			mt = ChatMessage.LOCATION_CODE;
    			break;
    		case ChatMessage.BROADCAST_VCARD_CODE:
    			mt = ChatMessage.VCARD_CODE;
    			break;
    		case ChatMessage.BROADCAST_VIDEO_CODE:
    			mt = ChatMessage.VIDEO_CODE;
    			break;
    		default:
    			mt = -1;
    			break;
    	}
    	if (mt != -1) {
    		try {
	    		JSONObject jbase = new JSONObject(marshalled);
	                   jbase.put("mt", ChatMessage.typeToName(mt));
	            tagged = jbase.toString();
    		}catch(JSONException e) {}
    	}
    	return tagged;
    }
    
    /**
     * Finds the message whose body is the 401 body for these names. If found, passes the 402 body
     * to updateMessageData under that id and returns the id when the insert succeeds; otherwise
     * returns null.
     */
    public static String findImageError(Context context, String jid,
                     String fileName,  
                     String fileName2) {

    	
    	String error = null;
    	String listBody = ChatMessage.createAudioRef(ChatMessage.IMG_LIST_CODE, fileName, fileName2).getJson();
    	String listFileBody = ChatMessage.createAudioRef(ChatMessage.IMG_LIST_FILE_CODE, fileName, fileName2).getJson();
    	String msgId =  DbFacade.findMessageIdByData(context, jid, listBody);
    	
    	AppLogger.logInfo(LOG_TAG, "sendImgError:"+jid+":"+fileName+":"+msgId+":"+listBody);
    	if ((msgId != null) && (msgId.length() > 0)) {
    		
    		final String recordId = "-1";
    		
    		// The record is marked encrypted when the contact is trusted; every helper uses "-1"
    		// as the record id argument here.
    		int i = DbFacade.updateMessageData(context, ContactManager.getInstance().getOrCreateContact(context, jid).isTrusted(), listFileBody,
			                                    jid, 
			                                    msgId, 
			                                    recordId);
    		if (i > 0) {
    			error = msgId;
    		}
    	}

    	return error;	
    }
    
    /**
     * Looks for a record that already has the IMG_LIST_FILE body. If none is found, a
     * TYPE_IMAGE_ERROR placeholder with the IMG_LIST body and extra is written, and null is
     * returned. If one is found, it is rewritten to the IMG_LIST body and its id is returned, or
     * null if the update fails.
     */
    public static String retryImageError(Context context, String jid,
            String fileName,  
            String extra, String fileName2) {

    	String msgId = null;
    	String error = ChatMessage.createAudioRef(ChatMessage.IMG_LIST_CODE, fileName, fileName2).getJson();
    	String listFileBody = ChatMessage.createAudioRef(ChatMessage.IMG_LIST_FILE_CODE, fileName, fileName2).getJson();
    	
    	msgId =  DbFacade.findMessageIdByData(context, jid, listFileBody);
    	if (msgId == null) {

    		MessageSender send = new MessageSender(context,
                                                   jid,
                                                   error, 
                                                   TYPE_IMAGE_ERROR, 
                                                   extra);
           	send.prepare();
        	send.send();
    	}else {
    		
    		final String recordId = "-1";
    		
    		int i = DbFacade.updateMessageData(context, ContactManager.getInstance().getOrCreateContact(context, jid).isTrusted(),
			                                    error,
			                                    jid, 
			                                    msgId, 
			                                    recordId);
    		if (i <= 0) { msgId = null; }
    	}
    	return msgId;	
    }
    
    /**
     * Finds the record with the VIDEO_C body and replaces it with the VIDEO_LIST_FILE body. It
     * returns the id only when the update succeeds, and null otherwise.
     */
    public static String findSentText(Context context, String jid,
            String fileName,  
            String fileName2) {

    	String error = null;
    	String text  = ChatMessage.createAudioRef(ChatMessage.VIDEO_C_CODE, fileName, fileName2).getJson();
    	String listFileBody = ChatMessage.createAudioRef(ChatMessage.VIDEO_LIST_FILE_CODE, fileName, fileName2).getJson();
    	
    	String msgId =  DbFacade.findMessageIdByData(context, jid, text);
    	if ((msgId != null) && (msgId.length() > 0)) {
    		
    		final String recordId = "-1";
    		
    		int i = DbFacade.updateMessageData(context, ContactManager.getInstance().getOrCreateContact(context, jid).isTrusted(), 
			                                    listFileBody,
			                                    jid, 
			                                    msgId, 
			                                    recordId);
    		if (i > 0) {
    			error = msgId;
    		}
    	}

    	return error;	
    }

    /**
     * The reverse of findSentText. If no VIDEO_LIST_FILE record exists, it writes a
     * TYPE_IMAGE_LOADING placeholder with the VIDEO_C body and realJid as extra, and returns null.
     * Otherwise it rewrites the found record back to the VIDEO_C body.
     */
    public static String retrySendPending(Context context,
                                       String jid,
                                       String fileName,
                                       String realJid,
                                       final String room2) {

    	String msgId = null;
    	String send = ChatMessage.createAudioRef(ChatMessage.VIDEO_LIST_FILE_CODE, fileName, room2).getJson();
    	String text = ChatMessage.createAudioRef(ChatMessage.VIDEO_C_CODE, fileName, room2).getJson();
    	
    	msgId =  DbFacade.findMessageIdByData(context, jid, send);
    	
    	if (msgId == null) {

    		MessageSender sender = new MessageSender (context,
                                    					jid,
                                    					text, 
                                    					TYPE_IMAGE_LOADING, 
                                    					realJid);
    		sender.prepare();
    		sender.send();
    	}else {
    		
    		final String recordId = "-1";
    		
    		int i = DbFacade.updateMessageData(context, ContactManager.getInstance().getOrCreateContact(context, jid).isTrusted(), 
			                                    text,
			                                    jid, 
			                                    msgId, 
			                                    recordId);
    		if (i <= 0) { msgId = null; }
    	}
    	return msgId;	
    }

    /**
     * Always returns true; the outcome of the wait and send below is not reported.
     */
    public static boolean sendImageQueued(final Context context, final String jid,
            String needSendId,
            final String message, 
            final String msgId, 
            final String room2, 
            boolean encrypted) {

    	MessageSender.sendImageAfterWait(context, 
    			                      jid, 
    			                      needSendId,
    			                      message,
    			                      msgId, room2,
    			                      encrypted);

    	return true;
    }
    															
    public static boolean sendVideoThumb(final Context context, final String jid,
        final String fileName, final String message, 
        final String room2, final boolean b, final String message2) {

    	String msgId =  null;
    	String messageWithThumb = message;

		String listFileBody = ChatMessage.createAudioRef(ChatMessage.VIDEO_LIST_FILE_CODE, fileName, message2).getJson();
    	
    	// The lookup first uses room2 as the file key and falls back to matching the
    	// VIDEO_LIST_FILE body.
    	msgId = DbFacade.findMessageIdByFile(context, jid, room2);

    	if ((msgId == null) || (msgId.length() == 0)) {
    		msgId = DbFacade.findMessageIdByData(context, jid, listFileBody);
    	}
    	
    	// b is also passed to setEncrypted below, so a thumbnail is added only to plaintext sends.
    	if (b == false) {
    		
    		final String dirName = DataAccessUtil.tempDir();
        	final String path = dirName+fileName;
        	// Builds a micro thumbnail from the temp directory plus fileName, encodes it as JPEG
        	// at quality 100, and stores it as no-wrap Base64 under "tn". If the JSON fails, the
        	// message is sent without a thumbnail.
        	final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Video.Thumbnails.MICRO_KIND);

			final ByteArrayOutputStream bytesAvailable = new ByteArrayOutputStream();
			    	    	  
			thumb.compress(Bitmap.CompressFormat.JPEG,100,bytesAvailable);
			
			final String encodedString = Base64.encodeToString(bytesAvailable.toByteArray(), Base64.NO_WRAP);
			try {
				JSONObject messageJson = new JSONObject(message);
				messageJson.put("tn", encodedString);
				messageWithThumb = messageJson.toString();
			} catch (JSONException e) {
				AppLogger.logException(LOG_TAG, e);
			}
        }
		    
    	// With no record id found, nothing is sent, yet the method still returns true.
    	if ((msgId != null) && (msgId.length() > 0)) {

    		MessageSender sender = new MessageSender(context,
    				jid,
    				messageWithThumb,
    				TYPE_AUDIO,
    				msgId,
    				room2);
    		sender.setEncrypted(b);
    		sender.prepare();
    		sender.send();
    	}

    	return true;
    }
    
    public static boolean sendAudioFile(final Context context, final String jid,
            										  String needSendId, 
            										  final String message, 
            										  final String msgId, 
            										  final String room2, boolean b) {

    	ChatMessage.createAudioRef(ChatMessage.AUDIO_LIST_CODE, needSendId, room2).getJson();
    	AppLogger.logInfo(LOG_TAG, "sendAudio:message:"+message);
    	// The needSendId argument is replaced by the record found for msgId. That record's id
    	// becomes the TYPE_AUDIO stanza id, and msgId becomes extra.
    	needSendId = DbFacade.findMessageIdByFile(context, jid, msgId);
    	if ((needSendId != null) && (needSendId.length() > 0)) {

    		MessageSender sender = new MessageSender(context,
    				jid,
    				message,
    				TYPE_AUDIO,
    				needSendId,
    				msgId);
    		sender.setEncrypted(b);
    		sender.prepare();
    		sender.send();
    	}

    	return true;
    }

    /**
     * Calls sendAudioAndGetId with b false, so the new-message path returns null. msgId is the
     * second ChatMessage argument.
     */
    public static String sendAudioNoWait(final Context context, final String jid,
            final String fileName,
            final String message, 
            final String msgId) {
                            		
    	return sendAudioAndGetId(context, jid, 
                           fileName,
                           false,
                           message,
                           msgId);
 	
    }
    
    public static void sendImageAfterWait(final Context context, final String jid,
    	              final String needSendId,
                      final String message, 
    	              final String msgId,
    	              final String room2,
                      final boolean b) {

    	String queuedId = null;
    	
    	// Polls for the record up to 10 times with a 50 ms sleep after each miss, about 500 ms in
    	// all. An interrupt returns without sending.
    	for(int i = 0; ((queuedId == null) && (i < 10)); i++) {
    		
    		queuedId = DbFacade.findMessageIdByFile(context, jid, msgId);
		    
		    if(queuedId != null) {
		       break;
		    }else {
		       try {
			      Thread.sleep(50);
		       }catch(final InterruptedException e) {
		    	   return;
		       }
		    }
    	}

    	AppLogger.logInfo(LOG_TAG, "sendImg2:msgId-->"+queuedId+"<--");
    	// Sends under the record's id with msgId as extra; when nothing is found after polling, it
    	// gives up silently.
    	if ((queuedId != null) && (queuedId.length() > 0)) {
    		MessageSender mSender = new MessageSender(context, 
        			jid,
        			message,
        			TYPE_AUDIO,
        			queuedId,
        			msgId);
    		mSender.setEncrypted(b);

    		mSender.prepare();
    		mSender.send();
    	}
    }
    
    public static String sendAudioAndGetId(final Context context, final String jid,
            final String fileName, 
            final boolean b, 
            final String message, 
            final String message2) {
    	
    	String msgId =  null;
    	String listBody = ChatMessage.createAudioRef(ChatMessage.AUDIO_LIST_CODE, fileName, message2).getJson();
    	String listFileBody = ChatMessage.createAudioRef(ChatMessage.AUDIO_LIST_FILE_CODE, fileName, message2).getJson();
    	msgId =  DbFacade.findMessageIdByData(context, jid, listFileBody);
    	AppLogger.logInfo(LOG_TAG, "sendAudioLoading--msgId:"+msgId+":"+listFileBody);
    	// With no AUDIO_LIST_FILE record, it writes an AUDIO_LIST placeholder and returns the new
    	// id only when b is true. With a record, it rewrites that record to AUDIO_LIST and returns
    	// its id, or null if the update fails.
    	if (msgId == null) {
    		
    		MessageSender sender = new MessageSender(context, 
    				jid,
    				listBody,
    				TYPE_AUDIO_LOADING,
    				message);
    		sender.prepare();
    		sender.send();
    		if (b) {
    			msgId = sender.getStanzaId();
    		}
    	}else {
    		
    		final String recordId = "-1";
    		
    		int i = DbFacade.updateMessageData(context, ContactManager.getInstance().getOrCreateContact(context, jid).isTrusted(),
			                                      listBody,
			                                      jid, 
			                                      msgId, 
			                                      recordId);
    		
    		if (i <= 0) msgId = null; 
    	}
    	
    	return msgId;
    	
    }

    /**
     * Swaps a record's AUDIO_LIST body for the AUDIO_LIST_FILE body. It returns the id only when
     * the update succeeds, and null when no record matches or the update fails.
     */
    public static String findSentImage(final Context context, final String jid,
            final String fileName,  
            final String fileName2) {

    	String error = null;
    	String loading = ChatMessage.createAudioRef(ChatMessage.AUDIO_LIST_CODE, fileName, fileName2).getJson();
    	String sent = ChatMessage.createAudioRef(ChatMessage.AUDIO_LIST_FILE_CODE, fileName, fileName2).getJson();
    	
    	String msgId =  DbFacade.findMessageIdByData(context, jid, loading);
    	if ((msgId != null) && (msgId.length() > 0)) {
    		
    		final String recordId = "-1";
    		
    		int i = DbFacade.updateMessageData(context, ContactManager.getInstance().getOrCreateContact(context, jid).isTrusted(), 
			                                    sent,
			                                    jid, 
			                                    msgId, 
			                                    recordId);
    		if (i > 0) {
    			error = msgId;
    		}
    	}

    	return error;	
    }

}
