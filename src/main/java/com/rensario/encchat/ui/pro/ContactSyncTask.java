/*
 * Fetches the current user's friend records from the server and copies each record's platform,
 * masking id, number and email onto matching local contacts. When the task was built with
 * updateContacts set, it also writes each record's display name and status. The task does nothing
 * until register() enqueues it on the shared single-thread queue, which then calls run(). The
 * context is held through a ContextRef. Any exception thrown during the fetch or the parse ends
 * the run and is only logged.
 */
package com.rensario.encchat.ui.pro;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.queue.QueueTask;
import com.rensario.encchat.queue.SingleThreadQueue;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactSyncTask implements QueueTask {

	public ContextRef accountHolder;
	InputStream responseStream = null;
	String pageContent = "";
	boolean updateContacts = false;

	public ContactSyncTask(Context context, boolean updateContacts) {
		accountHolder = new ContextRef(context);
		this.updateContacts = updateContacts;
	}

	public void register() {
		SingleThreadQueue.getInstance().enqueue(this);
	}

	@Override
	public String getTaskId() {
		return null;
	}

	@Override
	public void run() {
		Context accountContext = accountHolder.getContext();
		try {
			String userJid = ChatService.getCurrentJid(accountContext);
			String url = null;
			// The JID is URL-encoded as UTF-8 before it replaces the [JID] placeholder, so
			// characters such as '@' or '/' cannot break the query string.
			url = AppConfig.GET_FRIENDS_INFO_URL.replace("[JID]", URLEncoder.encode(userJid, "UTF-8"));
			String result = new CustomHttpClient().postSimple(url, "[TOKEN]", accountContext);
			AppLogger.logInfo("GetContactAccepted", "page:" + result);
			JsonResultHandler resultHandler = new JsonResultHandler(result);
			// If the server reports an error, no local contact is touched. Each getString call
			// below throws on a missing key, and that jumps to the catch, so the rest of the
			// records are skipped.
			if (!resultHandler.hasError()) {
				JSONArray array = resultHandler.getJsonArray("RESULT");
				int contactCount = array.length();
				for (int i = 0; i < contactCount; i++) {
					JSONObject object = array.getJSONObject(i);
					if (object != null) {
						AppLogger.logInfo("GetContactAccepted", "run:" + object.toString() + ":"	+ i);
						final String jid = object.getString("JID");
						AppLogger.logInfo("GetContactAdapter", "jid==" + jid);

						final String platform = object.getString("PLATFORM");
						final String maskingId = object.getString("MASKING_ID");
						final String number = object.getString("MSISDN");
						final String email = object.getString("EMAIL_ACCOUNT");

						HashMap<String, String> temp = DbFacade.getContactByJidNormalized(accountContext, jid);
						AppLogger.logInfo("DAOutility", "updateMaskingID:temp111:" + temp + ":" + jid);
						// Only contacts that already have a local row, shown by the returned map
						// holding a "JID" key, are updated. Unknown JIDs are not inserted here.
						if (temp.containsKey("JID")) {
							DbFacade.updateContactPlatform(accountContext, jid, maskingId, platform, email, number);
						}
						if (updateContacts) {
							String displayName = object.getString("DISPLAY_NAME");
							// The server can send the literal text "null" or an empty string for a
							// missing name. Both are skipped so an existing local name is not
							// overwritten.
							if(!displayName.equals("null") && !displayName.equals("")){
								String userStatus = object.getString("USER_STATUS");
								DbFacade.updateContactFull(accountContext, jid, displayName, userStatus, number, email, jid);
								Bundle mBundle = new Bundle();
								mBundle.putString("JID", jid);
								mBundle.putInt("update_contact_info", 0);
							}
							
						}

					}
				}
			}
		} catch (Exception e) {
			// This catches encoding, network and JSON failures alike. onFail is never reached from
			// here.
			AppLogger.logError("TestEncryptionClass", "uploadMUCKeyToServer:e:" + e);
		}
	}

	@Override
	public void onFail() {
	}

	@Override
	public void onComplete() {
	}
}
