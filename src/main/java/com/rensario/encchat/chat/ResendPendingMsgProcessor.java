/*
 * Resends rows that the database still holds as pending, in two kinds: chat messages go out as
 * XMPP stanzas on the stored connection, and file messages are handed to BindHelper as JSON jobs.
 * startResend stores the connection and account jid and runs processPending on a new thread. Each
 * round, processPending reloads both lists from DbFacade, sends them, then drops them. The global
 * AppSettings.encryptionRequired flag is set while either send loop runs, and a loop that finds it
 * already set sends nothing.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONException;
import org.json.JSONObject;

import app.chat.Message2;
import app.chat.MessageBuilder;

import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.bind.BackgroundProcessor;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.contact.ConversationListManager;

public class ResendPendingMsgProcessor{

	private String logTag = "ResendPendingMsgProcessor";
	private XMPPConnection connection = null;
	private String accountJid = null;
	private AppPreferences store;
	/**
	 * Gives access to the Context passed to the constructor; processPending and loadPendingLists
	 * stop early when it yields null.
	 */
	ContextRef contextProvider;

	/**
	 * Rows of pending chat messages, read through keys such as SENDER_JID, STATUS, MSG_ID, DATA,
	 * ENCRYPT and ID; null means not loaded yet.
	 */
	ArrayList<HashMap<String, String>> pendingMessages = null;
	/**
	 * Rows of pending file messages, read through SENDER_JID, FILE_ID, DATA and ENCRYPT; null
	 * means not loaded yet.
	 */
	ArrayList<HashMap<String, String>> pendingFileMessages = null;

	public ResendPendingMsgProcessor(Context context) {
		contextProvider = new ContextRef(context);
		store = AppPreferences.initInstance(context);
	}

	private void sendPendingMessages(ArrayList<HashMap<String, String>> data, Context context) {

		// Without a connected, authenticated connection nothing is sent, and the rows stay pending
		// for the next round.
		if(connection!=null&&connection.isConnected()&&connection.isAuthenticated()){

			AppLogger.logInfo(logTag, "data.size() :"+data.size());

			AppLogger.logDebug("ResendPendingMsgProcessor","ResendPendingMsg_noThread : "+ AppSettings.encryptionRequired);
			
			if(AppSettings.encryptionRequired){	}else{

				if(data.size()>0)
				{
					// Set for the length of the loop and cleared after it, even when rows are
					// skipped with continue.
					AppSettings.encryptionRequired = true;
					for(int i=0;i<data.size();i++)
					{	
						AppLogger.logInfo(logTag, "ResendPendingMsg SENDER_JID JID:"+data.get(i).get("SENDER_JID"));

						String encryptTo;
						
						String sendto = data.get(i).get("SENDER_JID");
						
						AppLogger.logDebug("ResendPendingMsgProcessor","ResendPendingMsg_noThread : "+sendto);
						
						// A MUC jid is addressed as-is, while a one-to-one jid gets
						// AppConfig.HOLDER_VALUE_E appended; encryption and database updates still
						// use the bare sendto.
						if(MucHelper.isMucJid(sendto))
						{
							encryptTo = sendto;
						}
						else {							
							encryptTo = data.get(i).get("SENDER_JID")+ AppConfig.HOLDER_VALUE_E;
						}

						// Only rows with status "00" are sent; rows with any other status are
						// passed over in this round.
						if(data.get(i).get("STATUS").equalsIgnoreCase("00"))
						{

							//send pending messages to the server.
							Message msg = null;
							if(MucHelper.isMucJid(sendto))
							{
								
								// If the room cannot be joined, the row is skipped and stays
								// pending.
								boolean debugFlag = MucHelper.quickJoinRoom(context, connection, sendto, accountJid);
								if(!debugFlag){
									continue;
								}
								AppLogger.logInfo("ResendPendingMsgProcessor", "debugFlag:"+debugFlag);
								msg =  new Message(encryptTo, Message.Type.groupchat); 
							}
							else {							
								msg =  new Message(encryptTo, Message.Type.chat); 
							}

							AppLogger.logInfo(logTag, "RESEND DATA:"+data.get(i).get("DATA"));
							
							// Reusing the stored MSG_ID keeps the stanza id equal to the id that
							// the database and the conversation list already hold.
							msg.setStanzaId(data.get(i).get("MSG_ID"));
							
							// ENCRYPT holds the text "true" for rows that must be encrypted; any
							// other value sends DATA as plain text.
							if(data.get(i).get("ENCRYPT").equals("true")){

								CipherHelper cipherHelper = new CipherHelper(context, sendto, data.get(i).get("DATA"), MucHelper.isMucJid(sendto) ? ChatMode.MUC : ChatMode.SINGLE, CipherAction.ENCRYPT);
								cipherHelper.reset();
								msg.setBody(cipherHelper.getOutput());
							}
							else {							
								msg.setBody(data.get(i).get("DATA"));
							}
							
							// Delivery receipts are requested only for one-to-one chats.
							if(!MucHelper.isMucJid(sendto)) {
								msg.addExtension(new DeliveryReceiptRequest());
							}

							if(connection!=null && connection.isConnected()){
								try{
									connection.sendStanza(msg);
									AppLogger.logDebug(logTag, "Class(ResendPendingMsgProcessor) - Method(ResendPendingMsg_noThread) - Line(167): Send stanza: " + msg.toXML());
								}catch(IllegalStateException e)
								{
									AppLogger.logError(logTag, "Error when send pending messages, e: "+ e.getMessage());
									continue;
								}catch(NotConnectedException e)
								{
									AppLogger.logException(logTag, e);
									continue;
								}

								// A row whose send threw keeps its status and goes out in a later
								// round.
								ChatMessage custompacketDebug = new ChatMessage(true, data.get(i).get("DATA"), "0"); 
								// Identity exchange approvals, errors and requests are saved with
								// an iden_app, iden_err or iden_req prefix on the stanza id and
								// status "00"; every other type is saved with status "01".
								if(custompacketDebug.type == ChatMessage.IDEN_XCHANGE_APPROVE_CODE)
								{
									DbFacade.saveChatMessage(context, sendto,"iden_app"+msg.getStanzaId(),"00", data.get(i).get("ID"));
								}
								else if(custompacketDebug.type == ChatMessage.IDEN_XCHANGE_ERROR_CODE){
									DbFacade.saveChatMessage(context, sendto,"iden_err"+msg.getStanzaId(),"00", data.get(i).get("ID"));
								}
								else if(custompacketDebug.type == ChatMessage.IDEN_XCHANGE_ADD_CODE){
									DbFacade.saveChatMessage(context, sendto,"iden_req"+msg.getStanzaId(),"00", data.get(i).get("ID"));
								}
								else {							
									DbFacade.saveChatMessage(context, sendto,msg.getStanzaId(),"01", data.get(i).get("ID"));
								}

								Bundle mBundle = new Bundle();
								mBundle.putString("JID", sendto);
								mBundle.putBoolean("UPDATE_SENT", true);
								mBundle.putString("action", "update");
								mBundle.putString("MSG_ID", data.get(i).get("MSG_ID"));

								// A positive count means a stored row changed, so the conversation
								// list is told that the message now has status "01".
								int cntMsg = DbFacade.updateChatMessageExpiry(context, sendto,msg.getStanzaId(),"01");

								if(cntMsg > 0)
								{
									Message2 statusItem = new MessageBuilder(sendto, msg.getStanzaId(), "01").build();
									ConversationListManager.getInstance().updateMessageStatus(statusItem);
								}
							}

						}

					}
				}
				AppSettings.encryptionRequired = false;

			}

		}else{
			AppLogger.logInfo(logTag, "RESEND JID not connect yet:");
		}
	}

	/**
	 * For each row, builds a JSON job from the stored MediaItem and the row's DATA JSON, then
	 * passes it to BindHelper with a code chosen by media type.
	 */
	private void resendPendingFiles(ArrayList<HashMap<String, String>> data, Context context)
	{
		if(connection!=null&&connection.isConnected()&&connection.isAuthenticated()){
		BindHelper mBindHelper = new BindHelper(context);
		AppLogger.logInfo(logTag, "data.size() :"+data.size());

		
		if(AppSettings.encryptionRequired){	}else{

				if(data.size()>0)
				{
					AppSettings.encryptionRequired = true;
					// The label lets the in-progress check below skip straight to the next row.
					outterloop:for(int i=0;i<data.size();i++)
					{
						JSONObject fileObj = new JSONObject();
						try {

							fileObj.put("JID", data.get(i).get("SENDER_JID"));

							MediaItem item = DbFacade.getFileById(context, data.get(i).get("FILE_ID"));
							// Rows whose FILE_ID has no stored item are skipped without sending.
							if(item !=null)
							{
								fileObj.put("REFID", item.refId);
								fileObj.put("isNewMsg", false);
								fileObj.put("FILEID", item.fileId);
								fileObj.put("FILE_PATH", item.filePath);
								fileObj.put("STATUS",  item.status);

								// skip files that are already being processed
								if(BackgroundProcessor.processingFileIds!=null)
								{
									for(int j=0;j<BackgroundProcessor.processingFileIds.size();j++)
									{
										if(BackgroundProcessor.processingFileIds.get(j).equals(item.fileId))
										{
											continue outterloop;
										}
									}
								}


								// DATA is itself JSON; key defaults to an empty string and sd to
								// "0" when absent.
								JSONObject fileData = new JSONObject(data.get(i).get("DATA"));
								fileObj.put("AESENCRYPTED", fileData.optString("key",""));
								fileObj.put("TIMER", fileData.optString("sd","0"));
								fileObj.put("ENC", data.get(i).get("ENCRYPT"));
								AppLogger.logInfo(logTag, "Resend pending msg: "+ fileObj.toString());
								// The mt prefix picks the job: vid sends code 503 and aud sends
								// 601, while img uses 403 for the id but 401 as the code; any
								// other type is not sent.
								if(fileData.optString("mt").startsWith("vid"))
								{
									mBindHelper.sendMessage(BindHelper.generateId(data.get(i).get("SENDER_JID"),503),503, fileObj.toString());
								}
								else if(fileData.optString("mt").startsWith("aud"))
								{
									mBindHelper.sendMessage(BindHelper.generateId(data.get(i).get("SENDER_JID"),601),601, fileObj.toString());								
								}
								else if(fileData.optString("mt").startsWith("img"))
								{
									mBindHelper.sendMessage(BindHelper.generateId(data.get(i).get("SENDER_JID"),403),401, fileObj.toString());
								}
							}

						} catch (JSONException e) {
							// Malformed DATA is logged, and the row is left for a later round.
							AppLogger.logInfo(logTag, "JSONException: "+ e.toString());
						}
					}

				}
				AppSettings.encryptionRequired = false;
		}

		}else{
			AppLogger.logInfo(logTag, "RESEND JID not connect yet:");
		}
	}


	/**
	 * Loads each list from DbFacade only while it is null, so a list already held is not reread
	 * until processPending resets it.
	 */
	private void loadPendingLists() {
		Context context = contextProvider.getContext();
		if (context == null) {
			return;
		}
		if (pendingMessages == null) {
			pendingMessages = DbFacade.getPendingMessages(context);
		}
		if (pendingFileMessages == null) {
			pendingFileMessages = DbFacade.getPendingFileMessages(context);
		}
	}

	public void refreshPending() {
		loadPendingLists();
	}

	/**
	 * The resend runs on its own thread, which reads the connection and accountJid set here.
	 */
	public void startResend(XMPPConnection connection, String accountJid) {
		this.connection = connection;
		this.accountJid = accountJid;
		new Thread(new ResendTask(this)).start();
	}

	/**
	 * False when both lists are null or empty, for example before refreshPending has loaded them.
	 */
	public boolean hasPending() {
		return (pendingMessages != null && pendingMessages.size() > 0)
				|| (pendingFileMessages != null && pendingFileMessages.size() > 0);
	}

	public void processPending() {
		if (contextProvider == null) {
			return;
		}
		Context context = contextProvider.getContext();
		if (context == null) {
			return;
		}
		// At most five rounds. A round with files pending sleeps about 4 s, otherwise 2 s, so the
		// rounds add up to at most about 20 s of sleeping.
		for (int i = 0; i < 5; i++) {
			loadPendingLists();
			// Stops as soon as a fresh read from the database finds nothing pending.
			if (pendingMessages.size() == 0 && pendingFileMessages.size() == 0) {
				break;
			}
			if (pendingMessages != null && pendingMessages.size() > 0) {
				sendPendingMessages(pendingMessages, context);
			}
			if (pendingFileMessages != null && pendingFileMessages.size() > 0) {
				resendPendingFiles(pendingFileMessages, context);
				try {
					Thread.sleep(2 * 1000);
				} catch (Exception e) {
				}
			}
			// Dropping both lists forces loadPendingLists to reread the database next round, so
			// each round works from the rows' current state.
			pendingMessages = null;
			pendingFileMessages = null;
			try {
				Thread.sleep(2 * 1000);
			} catch (Exception e) {
			}
		}
	}

	public void onComplete() {
	}
}
