/*
 * Reacts to one stanza being sent. For a one-to-one Message with a body and a recipient, it
 * decides whether the message counts as sent, updates its stored status and broadcasts a refresh.
 * process() skips a missing context or a stanza that is not a Message, and it logs any exception
 * instead of throwing it.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;
import android.os.Bundle;

import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class QuickSentProcessor {
	private ContextRef contextProvider;
	private boolean isHandledFlag = false;
	private boolean isGroup = false;
	private String jid = null;
	private Stanza stanza;
	public QuickSentProcessor(Context context,Stanza stanza, String jid) {
		this.contextProvider = new ContextRef(context);
		this.isHandledFlag = false;
		this.jid = jid;
		this.stanza = stanza;
	}

	private void processMessage(Context context,Message message){
		
		
		AppLogger.logInfo("XmppQuickSentProcessor","processMessage_noThread:toXML:"+message.toXML());
		String id = message.getStanzaId();
		String body = message.getBody();
		// fromJid holds the recipient address taken from getTo(). Messages to multi-user-chat
		// addresses are left alone.
		String fromJid = message.getTo();
		if(body != null && fromJid != null){
			isGroup = MucHelper.isMucJid(fromJid);
			String jid = "" + fromJid.replace(AppConfig.HOLDER_VALUE_E, "");
			boolean hasDecrypted=false;
			if(!isGroup){
				// an encrypted body, or a parsed message of any type but 959, updates the sent status
				hasDecrypted = CipherHelper.isEncrypted(body);
				// A plaintext body is parsed as a ChatMessage. A receipt marks the message it
				// refers to with status "03" and is not updated itself. Any other parsed type is
				// updated, and an unparsed body is not.
				if(!hasDecrypted){
						ChatMessage jcMsg = new ChatMessage(true, body, null);
						AppLogger.logInfo("XmppQuickSentProcessor","processMessage_noThread:jcMsg:"+jcMsg.getJson()+":"+jcMsg.getType());
						if(jcMsg.isParsed() && jcMsg!=null){
							switch(jcMsg.getType()){
								case ChatMessage.RECEIPT_CODE:
									ContactDatabase.getInstance(context).updateMessageStatus(jcMsg.receiptId,"03");
								break;
								default:
									hasDecrypted = true;
								break;
							}
					}
				}
				// The broadcast goes out only when the update touched at least one row, and it
				// gives listeners the JID, the message id and UPDATE_SENT.
				if(hasDecrypted && DbFacade.updateChatMessageExpiry(context, jid,id,"01") > 0){
						Bundle extras = new Bundle();
						extras.putString("JID", jid);
						extras.putBoolean("UPDATE_SENT", true);
						extras.putString("MSG_ID", id);
						LocalBroadcastHelper.getInstance().sendBroadcast(context,ChatService.XMPP_REFRESH_ACTION,extras);				
				}
			}
		}
	}
	
	public void process() {
		
		try{
			Context context = contextProvider.getContext();
			if(context != null){
					
				if(stanza != null){
					if(stanza instanceof Message){
						Message message = (Message)stanza;
						processMessage(context,message);
					}
				}
			}
		}catch(Exception e){
			AppLogger.logError("XmppQuickSentProcessor","process_noThread:e:"+e);
		}
		
	}
	/**
	 * Nothing in this class sets the flag to true, so this returns false.
	 */
	public boolean isHandled(){
		return isHandledFlag;

	}
}
