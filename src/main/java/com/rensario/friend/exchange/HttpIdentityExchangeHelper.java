package com.rensario.friend.exchange;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.drasarex.sdk.log.Logger;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.IdentityCipher;
import com.rensario.crypto.keystore.KeyOwner;
import com.rensario.crypto.keystore.KeyringHelper;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.XmppStreamHandler;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model.contact.ContactStatus;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.settings.AppSettings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Friend identity exchange helper (Mutual approval)
 */
public class HttpIdentityExchangeHelper {

	private static final String LOG_TAG = "HTTPIdentityExchangeHelper";

	public final static boolean ENABLE_FEATURE_1 = true;
	public final static boolean ENABLE_FEATURE_2 = true;
	public final static boolean ENABLE_FEATURE_3 = true;
	public final static boolean ENABLE_FEATURE_4 = true;
	public final static int PORT_8501 = 8501;
	public final static int PORT_8502 = 8502;
	public final static int STATUS_NOT_FOUND = 4093;
	public final static int PORT_8504 = 8504;
	public final static int PORT_8505 = 8505;
	private static final String FRIEND_REQUEST_URL = AppConfig.BASE_URL + "friend_request.php?JID=[JID]&TOKEN=[TOKEN]&BOB_JID=[BOB_JID]&CMD=REQUEST";
	private static final String FRIEND_REQUEST_SMS_URL = AppConfig.BASE_URL
			+ "friend_request.php?JID=[JID]&TOKEN=[TOKEN]&BOB_MSISDN=[BOB_MSISDN]&CMD=SMS_REQUEST";
	private static final String CANCEL_REQUEST_URL = AppConfig.BASE_URL
			+ "friend_request.php?JID=[JID]&TOKEN=[TOKEN]&BOB_JID=[BOB_JID]&CMD=CANCEL";
	private static final String CANCEL_REQUEST_SMS_URL = AppConfig.BASE_URL
			+ "friend_request.php?JID=[JID]&TOKEN=[TOKEN]&BOB_MSISDN=[BOB_MSISDN]&CMD=CANCEL";
	private static final String APPROVE_REQUEST_URL = AppConfig.BASE_URL
			+ "friend_request_response.php?JID=[JID]&TOKEN=[TOKEN]&ALICE_JID=[ALICE_JID]&RESPONSE=APPROVED";
	private static final String DENY_REQUEST_URL = AppConfig.BASE_URL
			+ "friend_request_response.php?JID=[JID]&TOKEN=[TOKEN]&ALICE_JID=[ALICE_JID]&RESPONSE=DENIED";
	private static final String REQUEST_LIST_URL = AppConfig.BASE_URL
			+ "friend_request_list.php?JID=[JID]&TOKEN=[TOKEN]";
	// Store list of request to skip
	private static HashMap<String, String> handledRequests = new HashMap<String, String>();
	public static final Object LOCK = new Object();

	ArrayList<Contact> pendingApprovedRequests = new ArrayList<>();

	private String buildCancelUrl(String recipient,
			boolean isRequestByPhoneNumber) {
		String currentJid = ChatService.getCurrentJid();
		// Only [JID] and the recipient placeholder are filled in. The literal "[TOKEN]"
		// placeholder stays in the URL and is also passed to postSimple.
		return isRequestByPhoneNumber ? //
		CANCEL_REQUEST_SMS_URL.replace("[JID]", currentJid) //
				.replace("[BOB_MSISDN]", recipient)//
				: CANCEL_REQUEST_URL.replace("[JID]", currentJid) //
						.replace("[BOB_JID]", recipient);
	}

	/**
	 * Save to unified requests, exclude SMS request at this point
	 * 
	 * @param context
	 * @param requestContact
	 * @param maskingRequest
	 */
	private void saveRequestState(Context context, Contact requestContact, MaskingRequest maskingRequest) {
		
		ContactDatabase db = ContactDatabase.getInstance(KryptoApplication.getInstance());
		// init contact record for unknown sender (they haven't been cached yet)
		if (db.isUnknownJid(requestContact.getContactId())) {
			// The internal id is passed as both the second and third argument, and the last two
			// fields are left empty.
			db.insertContactWithNotifications(requestContact.getContactId(), requestContact.getInternalId(), requestContact.getInternalId(), "",
					"");
		}

		// Keep approved requests for fetching their public keys
		if (requestContact.getState() == ContactState.APPROVED) {
			// Entries are never removed from this list, so calling setupFriendList again on the
			// same instance passes earlier approvals to the key fetch again.
			pendingApprovedRequests.add(requestContact);
		}
			
	}

	/**
	 * Sync list with SMS request return from server
	 * @param context
	 * @param list
	 */
	private void updatePendingSmsRequests(Context context,
			ArrayList<MaskingRequest> list) {
		// Maintain pending SMS request list
		for (MaskingRequest maskingRequest : list) {
			// Handle for masking SMS request
			if (!maskingRequest.isSms()) {
				continue;
			}
			// Check there is still pending / other state
			if (!maskingRequest.isActive()) {
				continue;
			}
			
			// check request for local Id only.
			if (!maskingRequest.matchesLocalMaskingId(context)) {
				continue;
			}

			// This is a second check on top of isSms. Both must pass before a request counts as a
			// pending outgoing SMS.
			if (!maskingRequest.senderCert.equals("SMS")) {
				continue;
			}

			String msisdn = maskingRequest.getRecipientMsisdn();
			if (TextUtils.isEmpty(msisdn)) {
				continue;
			}

			// get contact and notify
			Contact ct = ContactManager.getInstance().findByPhone(msisdn);

			// find contact with msisdn
			if (ct == null || TextUtils.isEmpty(ct.getContactId())) {
				// cache request
				ContactDatabase.getInstance(context)
						.saveKryptoRequest("SMS", msisdn);
				// add request to contact list
				ContactDatabase.getInstance(context).upsertContact(msisdn, "");
				// setup contact info
				if (ct == null) {
					// Placeholder contact: the JID, id and formatted number are all the phone
					// number, which is what the id-equals-number test above relies on.
					ct = new Contact();
					ct.setJid(msisdn);
					ct.setState(ContactState.SMS_REQUEST);
					ct.setFormattedNumber(msisdn);
					ct.setContactId(msisdn);
					ContactManager.getInstance().addListener(ct);
				} else {
					ct.setContactId(msisdn);
					ct.setState(ContactState.SMS_REQUEST);
				}
				// update view
				ContactManager.getInstance().sendFriendRequest(ct);

			} else if (!ct.getContactId().equals(ct.getFormattedNumber())) {
				// cancel request if contact is an app user
				AppLogger.logDebug(LOG_TAG, " updatePendingFriendRequests: cancel sms request: " + ct.getFormattedNumber());
				sendCancelRequest(context, ct.getFormattedNumber(), true);
			}
		}
	}

	/**
	 * Process request info return from local masking history
	 * This is used for init Contact list only (first initiate)
	 */
	private void processFriendRequest(MaskingRequest maskingRequest) {

		KryptoApplication kryptoApplication = KryptoApplication.getInstance();
		
		// valueOf runs before the isActive check, so every request's status must be an exact
		// RequestStatus constant name, even for an inactive one; any other string throws
		// IllegalArgumentException.
		RequestStatus requestStatus = RequestStatus.valueOf(maskingRequest
				.getStatus());
		if (maskingRequest.isActive()) {
			// Build request data
			boolean fromMe = maskingRequest
					.matchesLocalMaskingId(kryptoApplication);
			// The partner is the other side of the request: the recipient when the local masking
			// id sent it, otherwise the sender.
			String requestJid = com.rensario.encchat.app.AppUtils.getCleanConfId(maskingRequest
					.matchesLocalMaskingId(kryptoApplication) ? maskingRequest
					.getRecipientJid() : maskingRequest.getSenderJid());
			// Prefers the sender's certificate and falls back to the recipient's only when the
			// sender's is empty.
			String requestCert = Validator.isEmpty(maskingRequest.getSenderCert()) ? maskingRequest
					.getRecipientCert() : maskingRequest.getSenderCert();
			String maskingId = fromMe ? maskingRequest.getRecipientMaskingId()
					: maskingRequest.getSenderMaskingId();

			Contact partner = new Contact(requestJid, "", "", maskingId);
			
			// routeRequest must run before saveRequestState, because the state it sets is what
			// decides whether the partner joins pendingApprovedRequests.
			routeRequest(partner, requestCert, requestStatus, fromMe);
			
			saveRequestState(kryptoApplication, partner, maskingRequest);
		}
	}

	/**
	 * Process request data response from recipient info API
	 * @param pendingRequest
	 * @param response
	 */
	private void applyRecipientInfo(Contact pendingRequest,
			JsonResultHandler response) {
		try {
			JSONObject json = response.getJson();
			JSONObject recipientInfo = json.getJSONObject("RECIPIENT_INFO");

			String recipientJid = com.rensario.encchat.app.AppUtils.getCleanConfId(recipientInfo
					.optString("JID"));
			String recipientMaskingId = recipientInfo.optString("MASKING_ID");
			String recipientMsisdn = recipientInfo.optString("MSISDN");

			// check if update needed
			if (needsRecipientUpdate(pendingRequest, recipientMaskingId)) {
				ContactDatabase db = ContactDatabase.getInstance(KryptoApplication.getInstance());

				// Check if this requested contact is opposing contact
				if (Validator.isNotBlank(recipientMsisdn)
						&& Validator.equals(recipientMsisdn,
								pendingRequest.getFormattedNumber()) &&
						Validator.isNotBlank(recipientJid)) {
					
					// Delete existing request first
					db.deleteRequest(pendingRequest.getContactId());
					pendingRequest.setContactId(recipientJid);
					pendingRequest.setInternalId(recipientMaskingId);
					pendingRequest.setState(ContactState.PHONE_CONTACT);
					pendingRequest.saveInDatabase();
					AppLogger.logDebug(
							LOG_TAG,
							"Class(HTTPIdentityExchangeHelper) - Method(processRecipientData) - Line(206): Update recipient info success");
				}
			}
		} catch (Exception e) {
			AppLogger.logException(LOG_TAG, e);
		}
	}

	/**
	 * Update contact status when requested / approved
	 * @param pendingRequest: request to initiate
	 * @param requestContent: contact data from server
	 */
	private void applyRequestStatus(Contact pendingRequest, String requestContent,
			Context context) {
		switch (pendingRequest.getState()) {
		case APPROVED:
		{
			// auto update with new timestamp
			pendingRequest.updateTimestamp();			
			break;
		}
		case PENDING:
		{
			// Empty content leaves the stored request row untouched and only refreshes the
			// timestamp.
			if (!TextUtils.isEmpty(requestContent)) {
				ContactDatabase.getInstance(context).setRequestFromMe(
						requestContent, pendingRequest.getContactId());
			}
			pendingRequest.updateTimestamp();
			break;
		}
		case NEW_REQUEST:
		{
			pendingRequest.updateTimestamp();
			break;
		}
		// Any state other than the three above is treated as a new outgoing request: the content
		// is cached, and the contact becomes PENDING and ACTIVE and is shown as a sent request.
		default:
		{
			// cache request content in database
			ContactDatabase.getInstance(context).saveKryptoRequest(
					requestContent, pendingRequest.getContactId());
			pendingRequest.setState(ContactState.PENDING);
			pendingRequest.setStatus(ContactStatus.ACTIVE);
			pendingRequest.updateTimestamp();
			ContactManager.getInstance().sendFriendRequest(pendingRequest);
			break;
		}
		}
	}

	private void routeRequest(Contact contact, String certificate, RequestStatus response, boolean fromMe) {
		// APPROVED always stores empty request data. Every other status is split by direction:
		// sent by me becomes pending, received becomes a new request.
		if (response == RequestStatus.APPROVED) {
			markApproved(contact, "");
		} else {
			if (fromMe) {
				markPending(contact, certificate);
			} else {
				markNewRequest(contact, certificate);
			}
		}
	}

	/**
	 * Static map shared by every instance. Key and value are both the contact id, and nothing
	 * shown here removes an entry.
	 */
	public static void trackHandledRequest(String contactId) {
		handledRequests.put(contactId, contactId);
		AppLogger.logDebug(LOG_TAG,
				"Class(HTTPIdentityExchangeHelper) - Method(trackHandledRequest) - Line(78): Handled request: " + contactId);
	}

	private void syncContactsAsync(final ArrayList<String> contactList) {
		BackgroundExecutor.submitToPool(new RestoreContactsTask(this, contactList));
	}

	private boolean needsRecipientUpdate(Contact pendingRequest,
			String recipientMaskingId) {
		// A blank server masking id never triggers an update.
		return Validator.isNotBlank(recipientMaskingId)
				&& !Validator.equals(pendingRequest.getInternalId(),
						recipientMaskingId);
	}
	
	/**
	 * Cache new request as new request not in contact (In sender mode)
	 * 
	 * @param contact
	 */
	private void markNewRequest(Contact contact, String certificate) {
		contact.setState(ContactState.NEW_REQUEST);

		ContactDatabase db = ContactDatabase.getInstance(KryptoApplication.getInstance());
		
		db.saveIncomingRequest(certificate, contact.getContactId());
	}

	/**
	 * check request has been handled by PUSH interface or not
	 * @param contactId
	 * @return
	 */
	public static boolean isRequestHandled(String contactId) {
		// A true result means the request was already handled elsewhere, so callers can skip it.
		return handledRequests.containsKey(contactId);
	}

	/**
	 * Restore block list received for new install
	 */
	private void restoreBlockedContacts() {
		final String response = ServerApi.updateBlockedList("", "GET");
		final JsonResultHandler handler = new JsonResultHandler(response);
		// On an error response, nothing is inserted.
		if (!handler.hasError()) {
			final JSONObject json = handler.getJson();
			String blockedJids = json.optString("BLOCKED_JID_LIST");
			AppLogger.logDebug(
					LOG_TAG,
					"Class(HTTPIdentityExchangeHelper) - Method(restoreBlockContact) - Line(713): blockedJids: "
							+ blockedJids);
			// An empty BLOCKED_JID_LIST still gives one empty element from split; empty elements
			// are skipped.
			String[] blockedJidList = blockedJids.split(",");
			for (String aJid : blockedJidList) {
				if (TextUtils.isEmpty(aJid)) {
					continue;
				}
				final String cleanJid = com.rensario.encchat.app.AppUtils.getCleanConfId(aJid);
				// Insert a record for each blocked JID
				ContactDatabase.getInstance(KryptoApplication.getInstance()).insertBlocked(
						cleanJid);
				AppLogger.logDebug(LOG_TAG,
						"Class(HTTPIdentityExchangeHelper) - Method(restoreBlockContact) - Line(720): Insert new block record for JID: "
						+ cleanJid);
			}
		}
	}

	/**
	 * Cache new request as new incoming request to 
	 * @param contact
	 * @param requestData
	 */
	private void markPending(Contact contact, String requestData) {
		contact.setState(ContactState.PENDING);
		
		// sync table request 
		ContactDatabase db = ContactDatabase.getInstance(KryptoApplication.getInstance());
		db.saveOutgoingRequest(contact.getContactId(), requestData);
	}

	private void notifyRequestsChanged() {
		KeyringHelper.fetchFriendsPublicKeys(pendingApprovedRequests);
	}
	
	/**
	 * Persist contact in request list and table in DB
	 * @param context
	 * @param contact
	 */
	private void approveRequest(Contact contact, Context context) {
		
		ContactDatabase db = ContactDatabase.getInstance(context);
		
		if (!ContactManager.getInstance().contains(contact)) {
			ContactProfileHelper.mergeContact(contact, context);
			// upsert request
			db.saveKryptoRequest("", contact.getContactId());
		} else {
			// A contact already in the list keeps its row when it is APPROVED, PENDING or
			// NEW_REQUEST. Any other state upserts a fresh row.
			switch(contact.getState()) {
			case APPROVED:
			case PENDING:
			case NEW_REQUEST:
			{
				// update existing request
				db.setRequestFromMe("", contact.getContactId());
				break;
			}
			default:
			{
				db.saveKryptoRequest("", contact.getContactId());
				break;
			}
			}
		}
	
		// Remove pending request
		BackgroundExecutor.submitToPool(new RemoveRequestTask(this, context,
				contact));
		
		contact.setState(ContactState.APPROVED);
		
		ContactManager.getInstance().approveFriend(contact);
	}

	
	
	/**
	 * Cache new request as new request to 
	 * @param contact
	 * @param requestData
	 */
	private void markApproved(Contact contact, String requestData) {
		contact.setState(ContactState.APPROVED);
		// sync table request 
		ContactDatabase db = ContactDatabase.getInstance(KryptoApplication.getInstance());
		db.saveOutgoingRequest(contact.getContactId(), requestData);		
	}
	
	private void refreshRequest(Contact contact, Context context) {
		Contact existing = ContactManager.getInstance().findById(contact.getContactId());
		if (existing != null && existing != contact)
			// need sync contact prop to existing copy
			contact = existing;
		if (ContactManager.getInstance().contains(contact)) {
			BackgroundExecutor.submitToPool(new ContactSyncTask(this, contact,
					context));
		} else {
			ContactProfileHelper.mergeContact(contact, context);
		}
	}

	private void notifyContactUpdate(Contact contact, Context context) {
		new BackupRestoreTask(context).startBackupContact(contact.getContactId());
	}

	private void notifyListener(Contact contact, Context context) {
		XmppStreamHandler onlineLoop = ConnectionManager.getInstance(context).getMessageSender();
		if (onlineLoop != null) {
			onlineLoop.sendSubscribe(contact.getContactId());
		}
	}

	private void markAsContact(Contact contact,
			Context context) {
		ContactDatabase db = ContactDatabase.getInstance(context);
		db.deleteRequest(contact.getContactId());
		if (!TextUtils
				.isEmpty(contact.getPhoneNumber())) {
			// A contact with a phone number becomes APP_CONTACT. One without becomes OTHER.
			contact.setState(ContactState.APP_CONTACT);
		} else {
			contact.setState(ContactState.OTHER);
		}
		
		ContactManager.getInstance().cancelFriendRequest(contact);
		new BackupRestoreTask(context).startBackupContact(contact.getContactId());
	}
	
	/**
	 * Send a friend request for the contact and update its local state
	 * 
	 * @param context
	 * @param contact
	 * @return status code of the request
	 */
	public int submitRequest(Context context, Contact contact) {		
		int result;
		try {
			final String response = ServerApi.requestRecipientCommand(context,
					contact.getFormattedNumber(), contact.getInternalId(),
					"REQUEST");
			final JsonResultHandler handler = new JsonResultHandler(response);
			if (handler.hasError()) {
				result = handler.getStatusCode();
				// 4092 means the request was already approved, so it goes straight to local
				// approval. Every other error code is only returned.
				if (result == 4092) {
					// already approved
					approveRequest(contact, context);
				}
			} else {
				result = 1000;
				// re-approve details
				this.applyRecipientInfo(contact, handler);
				final JSONObject json = handler.getJson();
				final String requestContent = json.optString("DATA");
				// An empty DATA field marks a resend. It is logged only, and processing continues
				// with the empty content.
				if (requestContent.isEmpty()) {
					// resended
					AppLogger
					.logDebug(LOG_TAG,  
								" request: resend request: "
										+ contact.getContactId());
				}
				// cache request content in database
				refreshRequest(contact, context);
				applyRequestStatus(contact, requestContent, context);
				notifyContactUpdate(contact, context);
				notifyListener(contact, context);
			}
		} catch (Exception e) {
			AppLogger.logException(LOG_TAG, e);
			// 9100 is the result for any exception. 1000 is the success result.
			result = 9100;
		}
		
		return result;
	}

	/**
	 * Send an SMS request
	 * 
	 * @param context
	 * @param phone
	 * @return
	 */
	public JsonResultHandler sendSmsRequest(Context context,
			String phone) {
		final String response;
		if (!AppConfig.IS_SECURE_MODE) {

			String requestUrl = FRIEND_REQUEST_SMS_URL.replace("[JID]",
					ChatService.getCurrentJid());
			requestUrl = requestUrl.replace("[BOB_MSISDN]", phone);
			CustomHttpClient client = new CustomHttpClient();
			response = client.postSimple(requestUrl, "[TOKEN]", context);
		} else {
			response = ServerApi.requestRecipientCommand(context, phone, null, "SMS_REQUEST");
		}		
		return new JsonResultHandler(response);
	}

	/**
	 * Send a request for cancel either SMS or app request
	 * @param context
	 * @param recipient
	 * @param requestByPhoneNumber
	 * @return
	 */
	public JsonResultHandler sendCancelRequest(Context context,
			String recipient, boolean requestByPhoneNumber) {
		final String response;
		if (!AppConfig.IS_SECURE_MODE) {
			String url = buildCancelUrl(recipient, requestByPhoneNumber);
			CustomHttpClient client = new CustomHttpClient();
			response = client.postSimple(url, "[TOKEN]", context);
		} else {
			if (!requestByPhoneNumber) {
				// get masking ID from JID
				final String maskingId = DbFacade.getMaskingIdByJid(context, recipient);
				// In secure mode, a JID recipient has to be translated to its stored masking id,
				// because the server command takes either a phone number or a masking id.
				response = ServerApi.requestRecipientCommand(context, null,
						maskingId, "CANCEL");
			} else {
				response = ServerApi.requestRecipientCommand(context, recipient,
						null, "CANCEL");
			}
		}
		return new JsonResultHandler(response);
	}

	/**
	 * Get request status
	 * @param contact
	 * @param context
	 * @return
	 */
	public JsonResultHandler fetchRequestStatus(Contact contact, Context context) {
		// The contact's internal id is sent as the request id.
		final String response = ServerApi.requestRespond(context,
									contact.getInternalId(), true);
		final JsonResultHandler handler = new JsonResultHandler(response);
		
		if (handler.hasError()) {
			// 4092 is handled exactly like success: the contact is approved locally and the server
			// request is removed.
			if (handler.getStatusCode() == 4092) {
				
				// error 4092
				// Handle same as fetch friend request list fetched status
				ContactDatabase.getInstance(context).setRequestFromOther("",contact.getContactId());
				contact.setState(ContactState.APPROVED);
				contact.setStatus(ContactStatus.ACTIVE);
				
				ContactManager.getInstance().approveFriend(contact);
				// remove request from web service in background
				BackgroundExecutor.submitToPool(new ContactRemovalTask(this,
								context, contact));
				
			} else if (handler.getStatusCode() == 4095
					|| handler.getStatusCode() == 4093) {
				markAsContact(contact, context);
			}				
		} else {
			// no error, reapprove contact
			ContactDatabase.getInstance(context).setRequestFromOther("",contact.getContactId());
			contact.setState(ContactState.APPROVED);
			contact.setStatus(ContactStatus.ACTIVE);
			
			ContactManager.getInstance().approveFriend(contact);
			// remove request from web service in background
			BackgroundExecutor.submitToPool(new ContactRemovalTask(this,
							context, contact));
		}
		
		return handler;
	}

	/**
	 * Send friend request to server
	 * 
	 * @param context
	 * @param recipient
	 * @param recipientMaskingId
	 * @return request content on success, <b>RESEND</b> when the request was
	 *         already sent, the error code on error or an empty string
	 */
	public String requestFriend(Context context,
			String recipient, String recipientMaskingId) {
		// friend request response
		String requestContent = "";
		try {
			final String response;
			if (!AppConfig.IS_SECURE_MODE) {
				String requestUrl = FRIEND_REQUEST_URL.replace("[JID]",
						ChatService.getCurrentJid());
				requestUrl = requestUrl.replace("[BOB_JID]", recipient);
				CustomHttpClient client = new CustomHttpClient();
				response = client.postSimple(requestUrl, "[TOKEN]", context);
			} else {
				response = ServerApi.requestRecipientCommand(context, null,
						recipientMaskingId, "REQUEST");
			}
			final JsonResultHandler handler = new JsonResultHandler(response);
			if (handler.hasError()) {
				// The error code is returned as a string. Callers have to tell it apart from
				// request content and from "RESEND".
				return String.valueOf(handler.getStatusCode());
			}
			final JSONObject json = handler.getJson();
			if (json != null) {
				requestContent = json.optString("DATA");
				if (requestContent.isEmpty()) {
					return "RESEND";// resended
				}
			} else {
				requestContent = "";
			}
		} catch (Exception e) {
			AppLogger.logError(LOG_TAG, "request:e:" + e);
			requestContent = "";
		}
		// Only non-empty content stores the key pair and starts the background backup thread.
		// Every failure path returns an empty string.
		if (requestContent != null && !requestContent.isEmpty()) {
			
			// Which DbFacade call runs depends on whether a record for the recipient already
			// exists.
			if (DbFacade.hasKryptoRequest(context, recipient)) {
				DbFacade.setRequestFromMe(context, requestContent, recipient);
			} else {
				DbFacade.saveKryptoRequest(context, requestContent, recipient);
			}
			UnifiedMessageReceiver.requestUserInfo(context, recipient);
			new IdentityExchangeThread(this, context, recipient).start();
		} else {
			requestContent = new String();
		}

		return requestContent;
	}

	/**
	 * Fetch friend request list from Masking server <br>
	 * Return a list of contact from friend request response
	 * 
	 * @return
	 */
	public ArrayList<MaskingRequest> fetchAllRequests() {
		ArrayList<MaskingRequest> list = null;
		final String response = ServerApi.requestByType(RequestStatus.ALL.toString());
		final JsonResultHandler handler = new JsonResultHandler(response);
		if (!handler.hasError()) {
			list = new ArrayList<MaskingRequest>();
			final JSONObject json = handler
					.getJsonObject("DATA");
			try {
				final JSONArray array = json
						.getJSONArray("FRIEND_REQUEST_LIST");
				for (int i = 0; i < array.length(); i++) {
					final JSONObject item = array.getJSONObject(i);
					// A JSONException stops the loop and gives a null result. A null result means the
					// server reported an error or returned a malformed list.
					list.add(MaskingRequest.fromJson(item));
				}
			} catch (JSONException e) {
				AppLogger.logException(LOG_TAG, e);
				list = null;
			}
		}
		return list;
	}

	/**
	 * Send a request for getting list of pending requests			
	 * 
	 * @param context
	 * @return
	 */
	public ArrayList<MaskingRequest> fetchFriendRequests(Context context) {
		final String response;
		
			Logger.getInstance().logError(LOG_TAG, "FRIEND_REQUEST_GET_FRIEND_REQUEST", "Begin");			
			if (!AppConfig.IS_SECURE_MODE) {
				final String requestUrl = REQUEST_LIST_URL.replace(
						"[JID]", ChatService.getCurrentJid());
				final CustomHttpClient client = new CustomHttpClient();
				response = client.postSimple(requestUrl, "[TOKEN]", context);
			} else {
				response = ServerApi
						.requestByType(RequestStatus.PENDING.toString());				
			}
			
			AppLogger.logInfo(LOG_TAG, "Friend request list: " + response);
			
			ArrayList<MaskingRequest> list = null;		
			final JsonResultHandler handler = new JsonResultHandler(response);
			
			if (!handler.hasError()) {
				list = new ArrayList<MaskingRequest>();
				// Non-secure responses hold the list at the top level, while secure responses nest
				// it under DATA.
				final JSONObject json = !AppConfig.IS_SECURE_MODE ? handler
						.getJson() : handler.getJsonObject("DATA");
				try {
					final JSONArray array = json
							.getJSONArray("FRIEND_REQUEST_LIST");
					for (int i = 0; i < array.length(); i++) {
						final JSONObject item = array.getJSONObject(i);
						list.add(MaskingRequest.fromJson(item));
					}
				} catch (JSONException e) {
					AppLogger.logException(LOG_TAG, e);
					list = null;
				}
			} else {
				
				Logger.getInstance().logInfo(
						LOG_TAG,
						"FRIEND_REQUEST_GET_FRIEND_REQUEST",
						"Failed:error code:"+handler.getStatusCode()
						, 
						"MASKINGID",
						AppSettings.getActivationKey()
						);
				
				// 4093 (STATUS_NOT_FOUND) counts as an empty list. Any other error returns null,
				// which callers treat as "do nothing".
				if (handler.getStatusCode()==4093) {
					list = new ArrayList<MaskingRequest>();
				} 
				
			}
		return list;
	}
	
	/**
	 * Set approved status on request and remove masking request
	 * 
	 * @param context
	 * @param recipient
	 * @param requestId
	 */
	public JsonResultHandler respondApproved(Context context, 
			String recipient,
			String requestId) {
		final String response;
		if (!AppConfig.IS_SECURE_MODE) {
			final String requestUrl = APPROVE_REQUEST_URL.replace("[JID]",
					ChatService.getCurrentJid());
			final String finalRequestUrl = requestUrl.replace("[ALICE_JID]",
					recipient);
			final CustomHttpClient client = new CustomHttpClient();
			response = client.postSimple(finalRequestUrl, "[TOKEN]", context);
		} else {
			response = ServerApi.requestRespond(context, requestId, true);
		}
		
		final JsonResultHandler handler = new JsonResultHandler(response);
		// 4092 (already approved) takes the same path as success, so DATA is still decrypted and
		// the contact saved.
		if (!handler.hasError() || handler.getStatusCode() == 4092) {
			// json status 4092

			final JSONObject json = handler
					.getJson();
			final String theData = json.optString("DATA");
			AppLogger.logInfo("IdentityExchangeHelper", "request:theData:"
					+ theData);
			final IdentityCipher cipher = new IdentityCipher(context, theData,
					CipherAction.DECRYPT);
			final String kryptoIdentityCmd = cipher.getOutput();
			// log only the size of the decrypted identity data
			AppLogger
					.logInfo("IdentityExchangeHelper", "request:ans:"
							+ (kryptoIdentityCmd == null ? 0 : kryptoIdentityCmd.length()));
			// Save to DB for create contact purpose
			DbFacade.setRequestFromOther(context, "", recipient);
			// reload friend list
			LocalBroadcastHelper.getInstance().sendBroadcast(context,
					ChatService.XMPP_REFRESH_ACTION, null);
			
			// import contact's public key
			KeyringHelper.getEncryptionRsa(context, recipient, KeyOwner.OTHER);
			// Backup contact
			new BackupRestoreTask(context).startBackupContact(recipient);
		}
		return handler;
	}
	
	/**
	 *  Fetch friend request from server and create Identity map
	 */
	public void setupFriendList() {
		// Init identity map
		// Also, to make sure no other thread change the map
		synchronized (HttpIdentityExchangeHelper.LOCK) {
			AppLogger.logDebug("HTTPIdentityExchangeHelper",
					"Class(HTTPIdentityExchangeHelper) - Method(setupFriendList) - Line(644): Start setup friend list");
			final HttpIdentityExchangeHelper exHelper = new HttpIdentityExchangeHelper();
			// Only the fetch goes through a second helper. processFriendRequest runs on this
			// instance, so approvals collect in this.pendingApprovedRequests, which
			// notifyRequestsChanged reads below.
			final ArrayList<MaskingRequest> list = exHelper.fetchAllRequests();
			if (list == null) {
				AppLogger.logDebug(
						LOG_TAG,
						"Class(HTTPIdentityExchangeHelper) - Method(setupFriendList) - Line(650): Something went wrong, need check api result");
			} else {

				// save all request to database and update contact name if possible 
				final ArrayList<String> restoreList = new ArrayList<String>();
				// SMS requests are skipped here and are neither processed nor added to the restore
				// list. The full list goes to updatePendingSmsRequests at the end, after the
				// contact manager reload and reset.
				for (final MaskingRequest request : list) {
					// Do not process SMS request
					if (request.isSms()) {
						continue;
					}
					
					// Perform request info extraction
					processFriendRequest(request);
					
					// Manage backup list for best recovery policy
					if (request.matchesLocalMaskingId(KryptoApplication.getInstance())) {
						restoreList.add(request.getRecipientJid());
					} else {
						restoreList.add(request.getSenderJid());
					}
				}
				syncContactsAsync(restoreList);
				// Restore block contact if there is any
				restoreBlockedContacts();
				notifyRequestsChanged();
				// trigger contact manager to reload
				ContactManager.getInstance().reload();
				ContactManager.getInstance().reset();
				updatePendingSmsRequests(KryptoApplication.getInstance(), list);
			}
		}
	}

	/**
	 * Update pending friend requests
	 * @param context
	 */
	public void updatePendingFriendRequests(Context context) {
		final HttpIdentityExchangeHelper exHelper = new HttpIdentityExchangeHelper();
		final ArrayList<MaskingRequest> list = exHelper.fetchFriendRequests(context);
		if (list != null) {
			AppLogger.logDebug(LOG_TAG,
					" updatePendingFriendRequests: size: " + list.size());
			// Also handle pending SMS request
			// Cancel all requests if user has this contact
			updatePendingSmsRequests(context, list);			
		}
	}

	/**
	 * Approve a contact again only in local side
	 * @param contact
	 * @param context
	 * @return
	 */
	public boolean reapproveRequest(Contact contact, Context context) {
		boolean approved = false;
		
		// An already approved contact returns false without any change.
		if (contact.getState() != ContactState.APPROVED) {
			// sync table request 
			boolean fromOther = ContactDatabase.getInstance(context)
					.setRequestFromMe("",
							contact.getContactId());
			// The returned flag is the result of setRequestFromMe. Keys, state and backup are only
			// updated when it is true.
			if (!fromOther) {
				AppLogger.logError(LOG_TAG,
						"reapprove error: can't update database");
			} else {
				KeyringHelper.getEncryptionRsa(context, contact.getContactId(), KeyOwner.OTHER);
				contact.setState(ContactState.APPROVED);
				ContactManager.getInstance().approveFriend(contact);
				BackgroundExecutor.submitToPool(new ContactUpdateTask(this,
						contact, context));
				// Backup for restore
				new BackupRestoreTask(context).startBackupContact(contact.getContactId());
				approved = true;
			}
		}		
		return approved;
	}

	/**
	 * Approve a contact again in local side from an encoded key
	 * @param context
	 * @param remoteJid
	 * @param fromKey
	 * @return
	 */
	public boolean reApproveFromKey(Context context, 
			String remoteJid, 
			String fromKey) {
		AppLogger.logInfo(LOG_TAG, "reApprove()");
		final boolean muted = DbFacade.hasEmptyRequest(context, remoteJid);
		boolean output = false;
		// A muted JID returns false without decoding the key.
		if (!muted) {
			// Android's Base64.decode throws IllegalArgumentException on malformed input, which
			// returns false.
			final byte[] buffer;
			try {
				buffer = Base64.decode(fromKey, Base64.NO_WRAP);
			} catch (IllegalArgumentException e) {
				AppLogger.logException(LOG_TAG, e);
				return false;
			}
			String data = "";
			if (buffer != null) {
				try {
					data = new String(buffer, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					AppLogger.logException(LOG_TAG, e);
				}
			}
			// Decrypt command
			final IdentityCipher cipher = new IdentityCipher(context, data,
					CipherAction.DECRYPT);
			final String kryptoIdentityCmd = cipher.getOutput();
			// The result is true even when the decrypted command is empty. It is false only when a
			// key already existed for the JID.
			output = true;
			if (!kryptoIdentityCmd.isEmpty()) {
				// Update kryptoKey
				if (DbFacade.hasRequestForJid(context, remoteJid)) {
					// kryptoKey exists
					DbFacade.setRequestFromMe(context, "", remoteJid);
					output = false;							
				} else {
					DbFacade.saveKryptoRequest(context, "", remoteJid);
				}
				// Also, import key again
				KeyringHelper.getEncryptionRsa(context, remoteJid, KeyOwner.OTHER);
				// Backup contact
				new BackupRestoreTask(context).startBackupContact(remoteJid);
			}
		}
		
		return output;
	}
	
	/**
	 * Approve from contact in list
	 * @param contact
	 * @param context
	 * @return
	 */
	public boolean acceptRequest(Contact contact, Context context) {
		// insert contact in local db
		ContactDatabase db = ContactDatabase.getInstance(context);

		// Remove existing request from database
		db.deleteRequest(contact.getFormattedNumber());
		// add new request
		db.saveKryptoRequest("", contact.getContactId());
		// import contact public key in keyring
		KeyringHelper.getEncryptionRsa(context, contact.getContactId(), KeyOwner.OTHER);
		new BackupRestoreTask(context).startBackupContact(contact.getContactId());
		// remove request from web service in background
		BackgroundExecutor.submitToPool(new ApproveContactTask(this, contact,
				context));
		// Always returns true. The server-side work happens in the background task.
		return true;

	}
	/**
	 * Deny a request in direct way
	 * 
	 * @param context
	 * @param aliceJid
	 * @param requestId
	 * @return the response String
	 */
	public String denyRequest(Context context, String aliceJid,
			String requestId) {
		String response;
		if (!AppConfig.IS_SECURE_MODE) {
			String requestUrl = DENY_REQUEST_URL.replace("[JID]",
					ChatService.getCurrentJid());
			requestUrl = requestUrl.replace("[ALICE_JID]", aliceJid);
			CustomHttpClient client = new CustomHttpClient();
			response = client.postSimple(requestUrl, "[TOKEN]", context);
		} else {
			response = ServerApi.requestRespond(context, requestId, false);
		}
		
		// The raw server response is returned unparsed, and no local state changes here.
		return response;
	}
	
}
