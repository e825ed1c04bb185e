/*
 * Holds one account's record as a flat set of string fields plus three keyed friend maps, and
 * converts it to and from a JSON document. fromJson reads the top-level "MYPK" object into the
 * fields, and reads the "APPROVED_FRIEND", "PENDING_FRIEND" and "RECEVIED_FRIEND" objects into the
 * maps through OnlineFriend.fromJson. toJsonString writes the same keys back, so each key string
 * must match between the two methods for a value to survive a round trip. The friend maps start
 * null and are created lazily by the put methods. "VERSION" carries schemaVersion, which is
 * separate from the version field inside "MYPK".
 */
package com.rensario.encchat.model;

import com.rensario.encchat.util.AppLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is kept as a raw string with no parsing or validation, so port numbers and flag-like
 * settings are stored as text exactly as they were read or set.
 */
public class OnlineDataObject {
	/**
	 * Fields from jid through version are the ones the 14-argument constructor fills; the rest get
	 * values only through setters or fromJson.
	 */
	private String jid;
	private String maskingId;
	private String pk1Exp;
	private String pk1PriExp;
	private String pk1Mod;
	private String pk2Exp;
	private String pk2PriExp;
	private String pk2Mod;
	private String pk3Exp;
	private String pk3PriExp;
	private String pk3Mod;
	private String imei;
	private String imsi;
	private String version;
	/**
	 * Fields from email to storeProtocol are never touched by a constructor; toJsonString writes
	 * each one back under the same key fromJson reads it from.
	 */
	private String email;
	private String username;
	private String password;
	private String signature;
	private String emailKeeping;
	private String encryptedSetting;
	private String accountType;
	private String syncSchedule;
	private String peakSchedule;
	private String syncEmail;
	private String sendEmailByDefault;
	private String notifyEmailArrives;
	private String displayedName;
	private String periodToSyncEmail;
	private String accountName;
	private String emailRetrivalSize;
	private String periodSyncCalendar;
	private String syncCalendar;
	private String syncTask;
	private String autoDownloadAttachmentWifiConnected;
	private String mailBoxName;
	private String outgoingUsername;
	private String outgoingPassword;
	private String outgoingHost;
	private String outgoingPort;
	private String outgoingSecurityType;
	private String outgoingUseSsl;
	private String incomingUsername;
	private String incomingPassword;
	private String incomingHost;
	private String incomingPort;
	private String incomingUseSsl;
	private String incomingSecurityType;
	private String outgoingRequireAuthentication;
	private String pop3DeleteEmailFromServer;
	private String imapPathPrefix;
	private String storeProtocol;
	
	/**
	 * Each friend map stays null until its put or set method runs; toJsonString treats null as
	 * "omit this section", while an empty map is written as an empty object.
	 */
	HashMap<String, OnlineFriend> approvedFriends = null;
	HashMap<String, OnlineFriend> pendingFriends = null;
	HashMap<String, OnlineFriend> receivedFriends = null;
	
	/**
	 * Default schema tag for objects built in code; fromJson overwrites it with the document's
	 * "VERSION" value, or "" when that key is absent, so a reloaded document without the key is
	 * written back with "VERSION":"" rather than "1.0".
	 */
	String schemaVersion = "1.0";
	
	/**
	 * Leaves every field and every friend map null; fromJson relies on this and fills the fields
	 * one by one.
	 */
	public OnlineDataObject(){
		
	}
	
	/**
	 * The second parameter, uniqueName, is stored as maskingId; the mail fields and friend maps
	 * stay null, so toJsonString omits those keys until they are set.
	 */
	public OnlineDataObject(String jid, String uniqueName, String pk1Exp, String pk1PriExp, String pk1Mod, 
			String pk2Exp, String pk2PriExp, String pk2Mod, String pk3Exp, String pk3PriExp, String pk3Mod, 
			String imei, String imsi, String version){
		this.setJid(jid);
		this.setMaskingId(uniqueName);
		this.setPk1Exp(pk1Exp);
		this.setPk1PriExp(pk1PriExp);
		this.setPk1Mod(pk1Mod);
		this.setPk2Exp(pk2Exp);
		this.setPk2PriExp(pk2PriExp);
		this.setPk2Mod(pk2Mod);
		this.setPk3Exp(pk3Exp);
		this.setPk3PriExp(pk3PriExp);
		this.setPk3Mod(pk3Mod);
		this.setImei(imei);
		this.setImsi(imsi);
		this.setVersion(version);
	}
	
	/**
	 * Builds an object from a document shaped like toJsonString's output. A null json yields a
	 * blank object that keeps schemaVersion "1.0". A json without a "MYPK" object throws
	 * JSONException, so the caller gets no partial object. Friend sections are optional, and each
	 * bad friend entry is skipped on its own.
	 */
	public static OnlineDataObject fromJson(final JSONObject json) throws JSONException{
		OnlineDataObject onlineDataObj = new OnlineDataObject();
		
		if(json != null){
			onlineDataObj.schemaVersion = json.optString("VERSION", "");

			// Required section: getJSONObject throws if "MYPK" is absent or not an object, unlike
			// the friend sections below, which use optJSONObject.
			JSONObject mainObj = json.getJSONObject("MYPK");
			// optString without a default gives "" for a missing key, so after a load no field in
			// this block is null; for example, a document without "imsi" gives getImsi() == "",
			// where a constructed object would hold null.
			onlineDataObj.setJid(mainObj.optString("jid"));
			onlineDataObj.setMaskingId(mainObj.optString("maskingId"));
			onlineDataObj.setPk1Exp(mainObj.optString("pk1_exp"));
			onlineDataObj.setPk1PriExp(mainObj.optString("pk1_pri_exp"));
			onlineDataObj.setPk1Mod(mainObj.optString("pk1_mod"));
			onlineDataObj.setPk2Exp(mainObj.optString("pk2_exp"));
			onlineDataObj.setPk2PriExp(mainObj.optString("pk2_pri_exp"));
			onlineDataObj.setPk2Mod(mainObj.optString("pk2_mod"));
			onlineDataObj.setPk3Exp(mainObj.optString("pk3_exp"));
			onlineDataObj.setPk3PriExp(mainObj.optString("pk3_pri_exp"));
			onlineDataObj.setPk3Mod(mainObj.optString("pk3_mod"));
			onlineDataObj.setVersion(mainObj.optString("version"));
			onlineDataObj.setImei(mainObj.optString("imei"));
			onlineDataObj.setImsi(mainObj.optString("imsi"));
			
			// Key casing varies from here on (for example "Sync_schedule",
			// "POP3_delete_email_from_server"); each string must stay identical to its counterpart
			// in toJsonString.
			onlineDataObj.setEmail(mainObj.optString("email"));
			onlineDataObj.setPassword(mainObj.optString("password"));
			onlineDataObj.setUsername(mainObj.optString("username"));
			onlineDataObj.setSignature(mainObj.optString("signature"));
			onlineDataObj.setEmailKeeping(mainObj.optString("email_keeping"));
			onlineDataObj.setEncryptedSetting(mainObj.optString("encrypted_setting"));
			onlineDataObj.setAccountType(mainObj.optString("account_type"));
			onlineDataObj.setSyncSchedule(mainObj.optString("Sync_schedule"));
			onlineDataObj.setPeakSchedule(mainObj.optString("Peak_schedule"));
			onlineDataObj.setSyncEmail(mainObj.optString("Sync_email"));
			onlineDataObj.setSendEmailByDefault(mainObj.optString("SendEmailByDefault"));
			onlineDataObj.setNotifyEmailArrives(mainObj.optString("Notify_email_arrives"));
			onlineDataObj.setDisplayedName(mainObj.optString("Displayed_name"));
			onlineDataObj.setPeriodToSyncEmail(mainObj.optString("Period_to_sync_email"));
			onlineDataObj.setAccountName(mainObj.optString("Account_name"));
			onlineDataObj.setEmailRetrivalSize(mainObj.optString("Email_retrival_size"));
			onlineDataObj.setPeriodSyncCalendar(mainObj.optString("Period_sync_calendar"));
			onlineDataObj.setSyncCalendar(mainObj.optString("Sync_calendar"));
			onlineDataObj.setSyncTask(mainObj.optString("Sync_task"));
			onlineDataObj.setAutoDownloadAttachmentWifiConnected(mainObj.optString("Auto_download_attachment_wificonnected"));
			onlineDataObj.setMailBoxName(mainObj.optString("MailBoxName"));
			onlineDataObj.setOutgoingUsername(mainObj.optString("Outgoing_username"));
			onlineDataObj.setOutgoingPassword(mainObj.optString("Outgoing_password"));
			onlineDataObj.setOutgoingHost(mainObj.optString("Outgoing_host"));
			onlineDataObj.setOutgoingPort(mainObj.optString("Outgoing_port"));
			onlineDataObj.setOutgoingSecurityType(mainObj.optString("Outgoing_security_type"));
			onlineDataObj.setOutgoingUseSsl(mainObj.optString("Outgoing_use_ssl"));
			onlineDataObj.setIncomingUsername(mainObj.optString("Incoming_username"));
			onlineDataObj.setIncomingPassword(mainObj.optString("Incoming_password"));
			onlineDataObj.setIncomingHost(mainObj.optString("Incoming_host"));
			onlineDataObj.setIncomingPort(mainObj.optString("Incoming_port"));
			onlineDataObj.setIncomingSecurityType(mainObj.optString("Incoming_security_type"));
			onlineDataObj.setIncomingUseSsl(mainObj.optString("Incoming_use_ssl"));
			onlineDataObj.setOutgoingRequireAuthentication(mainObj.optString("Outgoing_require_authentication"));
			onlineDataObj.setPop3DeleteEmailFromServer(mainObj.optString("POP3_delete_email_from_server"));
			onlineDataObj.setImapPathPrefix(mainObj.optString("IMAP_path_prefix"));
			onlineDataObj.setStoreProtocol(mainObj.optString("Store_protocol"));

			// optJSONObject returns null when the section is missing or is not an object, so a
			// document with no friends leaves approvedFriends null rather than empty.
			JSONObject approvedFriendObj = json.optJSONObject("APPROVED_FRIEND");
			if(approvedFriendObj != null){
				Iterator<String> keys = approvedFriendObj.keys(); 
				while(keys.hasNext()) { 
					String key  = keys.next(); 
					// The try sits inside the loop so that one entry whose value is not an object
					// is logged and skipped while the remaining keys still load; for example,
					// {"a":{...},"b":5} yields a map holding only "a".
					try {
						JSONObject subObj = approvedFriendObj.getJSONObject(key);
						// Keys are copied straight from the JSON, and a JSONObject holds each key
						// once, so no entry overwrites another during this loop.
						onlineDataObj.putApprovedFriend(key,OnlineFriend.fromJson(subObj));
					} catch (JSONException e ) {
						AppLogger.logError("OnlineDataObject", "initFromJsonObject:e:"+e);
					} 
				} 
			}

			// Same pattern as the approved section: a missing section leaves pendingFriends null,
			// and bad entries are skipped one at a time.
			JSONObject pendingFriendObj = json.optJSONObject("PENDING_FRIEND");
			if(pendingFriendObj != null){
				Iterator<String> keys = pendingFriendObj.keys(); 
				while(keys.hasNext()) { 
					String key  = keys.next(); 
					try {
						JSONObject subObj = pendingFriendObj.getJSONObject(key);
						onlineDataObj.putPendingFriend(key,OnlineFriend.fromJson(subObj));
					} catch (JSONException e ) {
						AppLogger.logError("OnlineDataObject", "initFromJsonObject:e:"+e);
					} 
				} 
			}

			// Must match the "RECEVIED_FRIEND" key written by toJsonString; changing either string
			// alone would drop received friends on reload.
			JSONObject receivedFriendObj = json.optJSONObject("RECEVIED_FRIEND");
			if(receivedFriendObj != null){
				Iterator<String> keys = receivedFriendObj.keys(); 
				while(keys.hasNext()) { 
					String key  = keys.next(); 
					try {
						JSONObject subObj = receivedFriendObj.getJSONObject(key);
						onlineDataObj.putReceivedFriend(key,OnlineFriend.fromJson(subObj));
					} catch (JSONException e ) {
						AppLogger.logError("OnlineDataObject", "initFromJsonObject:e:"+e);
					} 
				} 
			}

		}


		// Empty-section example: an input of "APPROVED_FRIEND":{} has no keys, so
		// putApprovedFriend never runs and the map stays null, which toJsonString then omits
		// entirely.
		return onlineDataObj;
	}
	
	/**
	 * Plain accessors follow: getters return the stored reference and setters assign without
	 * checks, so null and "" pass through unchanged.
	 */
	public String getNotifyEmailArrives() {
		return notifyEmailArrives;
	}
	public void setPeriodToSyncEmail(String periodToSyncEmail) {
		this.periodToSyncEmail = periodToSyncEmail;
	}
	public String getDisplayedName() {
		return displayedName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getPeriodToSyncEmail() {
		return periodToSyncEmail;
	}
	public void setEmailRetrivalSize(String emailRetrivalSize) {
		this.emailRetrivalSize = emailRetrivalSize;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setPeriodSyncCalendar(String periodSyncCalendar) {
		this.periodSyncCalendar = periodSyncCalendar;
	}
	public String getEmailRetrivalSize() {
		return emailRetrivalSize;
	}
	public void setSyncCalendar(String syncCalendar) {
		this.syncCalendar = syncCalendar;
	}
	public String getPeriodSyncCalendar() {
		return periodSyncCalendar;
	}
	public void setSyncTask(String syncTask) {
		this.syncTask = syncTask;
	}
	public String getSyncCalendar() {
		return syncCalendar;
	}
	public void setAutoDownloadAttachmentWifiConnected(
			String autoDownloadAttachmentWifiConnected) {
		this.autoDownloadAttachmentWifiConnected = autoDownloadAttachmentWifiConnected;
	}
	public String getSyncTask() {
		return syncTask;
	}
	public void setMailBoxName(String mailBoxName) {
		this.mailBoxName = mailBoxName;
	}
	public String getAutoDownloadAttachmentWifiConnected() {
		return autoDownloadAttachmentWifiConnected;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getMailBoxName() {
		return mailBoxName;
	}
	public void setOutgoingUsername(String outgoingUsername) {
		this.outgoingUsername = outgoingUsername;
	}
	/**
	 * Returns the live map, not a copy, so changes a caller makes to it change what toJsonString
	 * writes; it is null until a friend is added or a map is set.
	 */
	public HashMap<String, OnlineFriend> getPendingFriends() {
		return pendingFriends;
	}
	public void setOutgoingPassword(String outgoingPassword) {
		this.outgoingPassword = outgoingPassword;
	}
	/**
	 * Live map as well; null until putReceivedFriend or setReceivedFriends runs.
	 */
	public HashMap<String, OnlineFriend> getReceivedFriends() {
		return receivedFriends;
	}
	public void setOutgoingHost(String outgoingHost) {
		this.outgoingHost = outgoingHost;
	}
	public String getVersion() {
		return version;
	}
	public void setOutgoingPort(String outgoingPort) {
		this.outgoingPort = outgoingPort;
	}
	public String getOutgoingUsername() {
		return outgoingUsername;
	}
	public void setOutgoingSecurityType(String outgoingSecurityType) {
		this.outgoingSecurityType = outgoingSecurityType;
	}
	public String getOutgoingPassword() {
		return outgoingPassword;
	}
	public void setOutgoingUseSsl(String outgoingUseSsl) {
		this.outgoingUseSsl = outgoingUseSsl;
	}
	public String getOutgoingHost() {
		return outgoingHost;
	}
	public void setIncomingUsername(String incomingUsername) {
		this.incomingUsername = incomingUsername;
	}
	public String getOutgoingPort() {
		return outgoingPort;
	}
	public void setIncomingPassword(String incomingPassword) {
		this.incomingPassword = incomingPassword;
	}
	public String getOutgoingSecurityType() {
		return outgoingSecurityType;
	}
	public void setIncomingHost(String incomingHost) {
		this.incomingHost = incomingHost;
	}
	public String getOutgoingUseSsl() {
		return outgoingUseSsl;
	}
	public void setIncomingPort(String incomingPort) {
		this.incomingPort = incomingPort;
	}
	public String getIncomingUsername() {
		return incomingUsername;
	}
	public void setIncomingUseSsl(String incomingUseSsl) {
		this.incomingUseSsl = incomingUseSsl;
	}
	public String getIncomingPassword() {
		return incomingPassword;
	}
	public void setIncomingSecurityType(String incomingSecurityType) {
		this.incomingSecurityType = incomingSecurityType;
	}
	public String getIncomingHost() {
		return incomingHost;
	}
	public void setOutgoingRequireAuthentication(
			String outgoingRequireAuthentication) {
		this.outgoingRequireAuthentication = outgoingRequireAuthentication;
	}
	public String getIncomingPort() {
		return incomingPort;
	}
	public void setPop3DeleteEmailFromServer(String pop3DeleteEmailFromServer) {
		this.pop3DeleteEmailFromServer = pop3DeleteEmailFromServer;
	}
	public String getIncomingUseSsl() {
		return incomingUseSsl;
	}
	public void setImapPathPrefix(String imapPathPrefix) {
		this.imapPathPrefix = imapPathPrefix;
	}
	public String getIncomingSecurityType() {
		return incomingSecurityType;
	}
	public void setStoreProtocol(String storeProtocol) {
		this.storeProtocol = storeProtocol;
	}
	public String getOutgoingRequireAuthentication() {
		return outgoingRequireAuthentication;
	}
	
	
	/**
	 * Returns the live map used by toJsonString; it is null if no approved friend was ever added
	 * or set.
	 */
	public HashMap<String, OnlineFriend> getApprovedFriends() {
		return approvedFriends;
	}

	/**
	 * Replaces the map reference; passing null removes the APPROVED_FRIEND section from
	 * toJsonString output, and later putApprovedFriend calls add to whatever map was passed here.
	 */
	public void setApprovedFriends(HashMap<String, OnlineFriend> approvedFriends) {
		this.approvedFriends = approvedFriends;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	/**
	 * Creates the map on first use; a repeated key replaces the earlier friend, because
	 * HashMap.put keeps one value per key.
	 */
	public void putApprovedFriend(String key, OnlineFriend onlineFriend) {
		if(this.approvedFriends == null){
			this.approvedFriends = new HashMap<String, OnlineFriend>();
		}
		this.approvedFriends.put(key, onlineFriend);
	}

	public String getPop3DeleteEmailFromServer() {
		return pop3DeleteEmailFromServer;
	}

	public String getImapPathPrefix() {
		return imapPathPrefix;
	}

	public String getStoreProtocol() {
		return storeProtocol;
	}
	
	/**
	 * Serialises the fields under "MYPK", each non-null friend map under its own key, and
	 * schemaVersion under "VERSION". It returns null instead of throwing when any step fails, so
	 * callers must check the result.
	 */
	public String toJsonString(){
		String strReturn = null;
		JSONObject json = null;
		JSONObject mypkObj = null;
		try{
			json = new JSONObject();
			
			mypkObj = new JSONObject();
			// org.json drops a key when put is given null, so fields that were never set are
			// absent from the output; fromJson later reads those missing keys as "", not null.
			mypkObj.put("jid", this.getJid());
			mypkObj.put("maskingId", this.getMaskingId());
			mypkObj.put("pk1_exp", this.getPk1Exp());
			mypkObj.put("pk1_pri_exp", this.getPk1PriExp());
			mypkObj.put("pk1_mod", this.getPk1Mod());
			mypkObj.put("pk2_exp", this.getPk2Exp());
			mypkObj.put("pk2_pri_exp", this.getPk2PriExp());
			mypkObj.put("pk2_mod", this.getPk2Mod());
			mypkObj.put("pk3_exp", this.getPk3Exp());
			mypkObj.put("pk3_pri_exp", this.getPk3PriExp());
			mypkObj.put("pk3_mod", this.getPk3Mod());
			// Reads the version field directly; it is the per-record value, distinct from the
			// schemaVersion written at the end under "VERSION".
			mypkObj.put("version", version);
			mypkObj.put("imei", this.getImei());
			mypkObj.put("imsi", this.getImsi());
			mypkObj.put("email", this.getEmail());
			mypkObj.put("password", this.getPassword());
			mypkObj.put("username", this.getUsername());
			mypkObj.put("signature", this.getSignature());
			mypkObj.put("email_keeping", this.getEmailKeeping());
			mypkObj.put("encrypted_setting", this.getEncryptedSetting());
			mypkObj.put("account_type", this.getAccountType());
			mypkObj.put("Sync_schedule", this.getSyncSchedule());
			mypkObj.put("Peak_schedule", this.getPeakSchedule());
			mypkObj.put("Sync_email", this.getSyncEmail());
			mypkObj.put("SendEmailByDefault", this.getSendEmailByDefault());
			mypkObj.put("Notify_email_arrives", this.getNotifyEmailArrives());
			mypkObj.put("Displayed_name", this.getDisplayedName());
			mypkObj.put("Period_to_sync_email", this.getPeriodToSyncEmail());
			mypkObj.put("Account_name", this.getAccountName());
			mypkObj.put("Email_retrival_size", this.getEmailRetrivalSize());
			mypkObj.put("Period_sync_calendar", this.getPeriodSyncCalendar());
			mypkObj.put("Sync_calendar", this.getSyncCalendar());
			mypkObj.put("Sync_task", this.getSyncTask());
			mypkObj.put("Auto_download_attachment_wificonnected", this.getAutoDownloadAttachmentWifiConnected());
			mypkObj.put("MailBoxName", this.getMailBoxName());
			mypkObj.put("Outgoing_username", this.getOutgoingUsername());
			mypkObj.put("Outgoing_password", this.getOutgoingPassword());
			mypkObj.put("Outgoing_host", this.getOutgoingHost());
			mypkObj.put("Outgoing_port", this.getOutgoingPort());
			mypkObj.put("Outgoing_security_type", this.getOutgoingSecurityType());
			mypkObj.put("Outgoing_use_ssl", this.getOutgoingUseSsl());
			mypkObj.put("Incoming_username", this.getIncomingUsername());
			mypkObj.put("Incoming_password", this.getIncomingPassword());
			mypkObj.put("Incoming_host", this.getIncomingHost());
			mypkObj.put("Incoming_port", this.getIncomingPort());
			mypkObj.put("Incoming_security_type", this.getIncomingSecurityType());
			mypkObj.put("Incoming_use_ssl", this.getIncomingUseSsl());
			mypkObj.put("Outgoing_require_authentication", this.getOutgoingRequireAuthentication());
			mypkObj.put("POP3_delete_email_from_server", this.getPop3DeleteEmailFromServer());
			mypkObj.put("IMAP_path_prefix", this.getImapPathPrefix());
			mypkObj.put("Store_protocol", this.getStoreProtocol());

			json.put("MYPK", mypkObj);
			
			// A null map omits the section, while an empty map still writes an empty object that
			// fromJson reads back as a null map.
			if(this.approvedFriends != null){
				JSONObject approvedFriendObj = new JSONObject();
				for (Map.Entry<String, OnlineFriend> entry : this.approvedFriends.entrySet())
				{
					// Each map value must be non-null: a null friend raises an exception, and the
					// catch below turns it into a null result for the whole document.
					approvedFriendObj.put(entry.getKey(), entry.getValue().toJson());
				}
				json.put("APPROVED_FRIEND", approvedFriendObj);
			}
			
			if(this.pendingFriends != null){
				JSONObject pendingFriendObj = new JSONObject();
				for (Map.Entry<String, OnlineFriend> entry : this.pendingFriends.entrySet())
				{
					pendingFriendObj.put(entry.getKey(), entry.getValue().toJson());
				}
				json.put("PENDING_FRIEND", pendingFriendObj);
			}
			
			if(this.receivedFriends != null){
				JSONObject receivedFriendObj = new JSONObject();
				for (Map.Entry<String, OnlineFriend> entry : this.receivedFriends.entrySet())
				{
					receivedFriendObj.put(entry.getKey(), entry.getValue().toJson());
				}
				// Same key string that fromJson reads for received friends.
				json.put("RECEVIED_FRIEND", receivedFriendObj);
			}
			
			json.put("VERSION", this.schemaVersion);
			
			strReturn = json.toString();
		}catch(Exception e){
			AppLogger.logError("OnlineDataObject", "getJsonCompatibleString:e:"+e);
			// Any exception discards the partly built JSON, so callers see either a complete
			// document or null.
			strReturn = null;
		}
		return strReturn;
	}

	public void setMaskingId(String maskingId) {
		this.maskingId = maskingId;
	}

	/**
	 * Same lazy creation and replace-on-duplicate rule as putApprovedFriend.
	 */
	public void putPendingFriend(String key, OnlineFriend onlineFriend) {
		if(this.pendingFriends == null){
			this.pendingFriends = new HashMap<String, OnlineFriend>();
		}
		this.pendingFriends.put(key, onlineFriend);
	}

	/**
	 * Stores the caller's map as given; null makes toJsonString omit PENDING_FRIEND.
	 */
	public void setPendingFriends(HashMap<String, OnlineFriend> pendingFriends) {
		this.pendingFriends = pendingFriends;
	}

	public String getJid() {
		return jid;
	}

	public void setPk1Exp(String pk1Exp) {
		this.pk1Exp = pk1Exp;
	}

	/**
	 * Same lazy creation and replace-on-duplicate rule as putApprovedFriend, for the received map.
	 */
	public void putReceivedFriend(String key, OnlineFriend onlineFriend) {
		if(this.receivedFriends == null){
			this.receivedFriends = new HashMap<String, OnlineFriend>();
		}
		this.receivedFriends.put(key, onlineFriend);
	}

	/**
	 * Stores the caller's map as given; null makes toJsonString omit RECEVIED_FRIEND.
	 */
	public void setReceivedFriends(HashMap<String, OnlineFriend> receivedFriends) {
		this.receivedFriends = receivedFriends;
	}

	public String getMaskingId() {
		return maskingId;
	}

	public void setPk1Mod(String pk1Mod) {
		this.pk1Mod = pk1Mod;
	}

	public String getPk1Exp() {
		return pk1Exp;
	}

	public void setPk2Exp(String pk2Exp) {
		this.pk2Exp = pk2Exp;
	}

	public String getPk1Mod() {
		return pk1Mod;
	}

	public void setPk2Mod(String pk2Mod) {
		this.pk2Mod = pk2Mod;
	}

	public String getPk2Exp() {
		return pk2Exp;
	}

	public void setPk3Exp(String pk3Exp) {
		this.pk3Exp = pk3Exp;
	}

	public String getPk2Mod() {
		return pk2Mod;
	}

	public void setPk3Mod(String pk3Mod) {
		this.pk3Mod = pk3Mod;
	}

	public String getPk3Exp() {
		return pk3Exp;
	}

	/**
	 * imei and imsi are set by the 14-argument constructor and by fromJson, and both are written
	 * inside "MYPK".
	 */
	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPk3Mod() {
		return pk3Mod;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImei() {
		return imei;
	}

	public void setPk1PriExp(String pk1PriExp) {
		this.pk1PriExp = pk1PriExp;
	}

	public String getImsi() {
		return imsi;
	}

	public void setPk2PriExp(String pk2PriExp) {
		this.pk2PriExp = pk2PriExp;
	}

	public String getPk1PriExp() {
		return pk1PriExp;
	}

	public void setPk3PriExp(String pk3PriExp) {
		this.pk3PriExp = pk3PriExp;
	}

	public String getPk2PriExp() {
		return pk2PriExp;
	}

	/**
	 * From here down, setters are also called by fromJson with "" for missing keys, so these
	 * fields hold "" rather than null after a load.
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public String getPk3PriExp() {
		return pk3PriExp;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Stored and serialised as given under "password"; no transformation is applied in either
	 * direction.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPassword() {
		return password;
	}

	public void setEmailKeeping(String emailKeeping) {
		this.emailKeeping = emailKeeping;
	}

	public String getSignature() {
		return signature;
	}

	public void setEncryptedSetting(String encryptedSetting) {
		this.encryptedSetting = encryptedSetting;
	}

	public String getEmailKeeping() {
		return emailKeeping;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getEncryptedSetting() {
		return encryptedSetting;
	}

	public void setSyncSchedule(String syncSchedule) {
		this.syncSchedule = syncSchedule;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setPeakSchedule(String peakSchedule) {
		this.peakSchedule = peakSchedule;
	}

	public String getSyncSchedule() {
		return syncSchedule;
	}

	public void setSyncEmail(String syncEmail) {
		this.syncEmail = syncEmail;
	}

	public String getPeakSchedule() {
		return peakSchedule;
	}

	public void setSendEmailByDefault(String sendEmailByDefault) {
		this.sendEmailByDefault = sendEmailByDefault;
	}

	public String getSyncEmail() {
		return syncEmail;
	}

	public void setNotifyEmailArrives(String notifyEmailArrives) {
		this.notifyEmailArrives = notifyEmailArrives;
	}

	public String getSendEmailByDefault() {
		return sendEmailByDefault;
	}

	/**
	 * fromJson calls this with the "Displayed_name" value, and toJsonString writes the getter's
	 * result back under that same key.
	 */
	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}
	
	
}
