/*
 * Handles one push intent on a worker thread. It reads the content extra and parses its JSON into
 * fields of the owning GCMIntentService. If the message is addressed to this activated user, it
 * hands the text to a notification task and may decrypt and dispatch it. The parsed values live on
 * the shared service object, which SendNotificationTask and the service's buildPayload and
 * syncMessages read. Nothing happens unless a passcode is set, an activation secret exists,
 * activation is not offline and the PIN is enabled.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MessageDecryptor;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.codec.UnifiedMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

class GcmMessageTask implements Runnable {
	final GCMIntentService service;
	final Intent intent;
	final Context context;
	GcmMessageTask(GCMIntentService intentService, Intent intent, Context context) {
		this.service = intentService;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void run() {
		Bundle extra = intent.getExtras();
		// Reset before any check, so an ignored or failed message leaves isForeground false.
		service.isForeground = false;
		if (extra != null)
		{
			String content= (String) extra.get("content");
			if ((content != null) &&
					SettingsPreference.getInstance(context).isPasscode() &&
					!Validator.isEmpty(com.rensario.encchat.settings.AppSettings.getActivationSecret()) &&
					!enc.dallas.krypto.activation.ActivationUtility.isOffline() &&
					app.settings.SettingsCache.isPinEnabled())
			{
				AppLogger.logInfo("GCMIntentService", "onMessage:content:"+content);

				JSONObject json;

				try {
					json = new JSONObject(content);

					// FROM_JID, MESSAGE_ID, TO_JID, MESSAGE_TYPE, STAMP, MESSAGE and FROM_JNAME
					// are required, and a missing one throws JSONException, which is logged and
					// ends the task. The agent resource is stripped from the sender's jid.
					service.fromJid =  json.getString("FROM_JID").replace("/"+AppConfig.KRYPTO_USER_AGENT, "");

					try {
						// ROOM_NAME is optional and HTML-decoded; any failure here sets roomName
						// to null instead of aborting.
						service.roomName = Html.fromHtml(json.optString("ROOM_NAME", null)).toString();
					} catch (Exception e) {
						service.roomName = null;
					}
					service.roomJid = json.optString("ROOM_JID", null);
					service.messageId = json.getString("MESSAGE_ID");
					service.toJid = json.getString("TO_JID");
					service.messageType =json.getString("MESSAGE_TYPE");
					service.stamp =json.getString("STAMP");
					service.message = Html.fromHtml(json.getString("MESSAGE")).toString();
					service.fromJname=json.getString("FROM_JNAME");
					
					// Any message type containing "enc" is later dispatched with isForeground
					// true.
					if (service.messageType!=null && service.messageType.contains("enc")) {
						service.isForeground = true;
					}

				}catch (JSONException e) {
					AppLogger.logError("GCMIntentService", "onMessage:e:" + e.getMessage());
					return;
				}

				if (Validator.equals(service.toJid,
						com.rensario.encchat.settings.AppSettings.getActivationSecret())) {
					
						// Submitted before decryption, so the notification task reads
						// service.message on another thread while this one continues.
						BackgroundExecutor.submitToPool(new SendNotificationTask(this));
						
					// Decryption and dispatch happen only for senders who are not friends or for
					// room messages; otherwise only the notification task runs.
					if (!(ContactManager.getInstance().isFriend(service.fromJid)) || (service.roomName != null))
					{
						int mode;
						JSONObject mbody = new JSONObject();
						MessageResult tmsg = new MessageResult();
						
						if (service.roomJid==null) {
							mode = MessageDecryptor.processIncoming(context, service.fromJid, service.messageId, (service.message), tmsg);
						}
						else {
							// Room messages are decrypted under roomJid plus HOLDER_VALUE_F
							// instead of under the sender's jid.
							mode = MessageDecryptor.processIncoming(context, service.roomJid+ AppConfig.HOLDER_VALUE_F, service.messageId, (service.message), tmsg);
						}
						AppLogger.logInfo("GCMIntentService", "Mode " + mode);
						
						// UNKNOWN_CODE stops here, while DPN_CODE triggers a message sync and then
						// still builds and dispatches a payload.
						if (mode==ChatMessage.UNKNOWN_CODE) {
							return;
						}
						
							if (mode==ChatMessage.DPN_CODE) {
								service.syncMessages();
							 }
						
						// Group-create and new room chat codes use the decrypted body with the
						// flag true. Other codes use the decrypted body if it is non-empty, and
						// otherwise the raw content JSON.
						if (mode==ChatMessage.MUC_NEW_CHAT_CODE || mode ==ChatMessage.GROUP_CREATE_CODE) {
							mbody = service.buildPayload(tmsg.body, true);
						} else 
						{
							if (!tmsg.body.isEmpty()) {
								mbody = service.buildPayload(tmsg.body, false);								
							} else {
								if (!content.isEmpty()) {
									mbody = service.buildPayload(content, false);
								}
							}
						}
						
						// A receiver is created per message with a null second argument and
						// unregistered right after dispatch.
						UnifiedMessageReceiver ucm = new UnifiedMessageReceiver(context, null);
						ucm.dispatchText(mbody.toString(), service.isForeground);
						ucm.unregister();
					}
				}
			}
		}

	}
}
