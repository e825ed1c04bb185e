/*
 * Builds and sends every server request the chat client makes: login and tokens, free trial and
 * phone sign-up, contact and key lookups, room management, purchase checks, backups and media
 * uploads. Each request method gathers its fields as name/value pairs, then hands them to a new
 * CustomHttpClient and returns the raw reply. The usual fields are the activation key as
 * MASKINGID, a token from TokenHolder, and the two device fields from AppSettings. Only
 * fetchRsaKey parses a reply, and it stores the keys it reads. Methods share state only through
 * the static AppSettings, AppPreferences and TokenHolder singletons, so the values these read must
 * be set first; requestPasswordSync writes the two device fields into AppSettings itself.
 */
package com.rensario.encchat.util;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.crypto.RsaKeys;
import com.rensario.encchat.app.ApiConstants;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.ContactBackup;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.chat.MucHelper;
import auth.token.TokenHolder;
import enc.dallas.edition.AppEdition;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Has only static methods and final constants, so nothing is cached between calls. Each call reads
 * the current settings and tokens at the moment it runs and creates its own client, which means a
 * changed setting takes effect on the next request.
 */
public class ServerApi {
	/**
	 * Log tag equal to the simple class name; passed to AppLogger by several methods below when
	 * they log exceptions or debug output.
	 */
	public static final String TAG = ServerApi.class.getSimpleName();
	
	public static final String ONE = "1";
	public static final String TWO = "2";
	public static final String THREE = "3";

	/**
	 * Sends only the HOST field, taken from AppConfig.HOLDER_VALUE_B. It needs no token,
	 * activation key or device settings, and returns the client's reply string unchanged.
	 */
	public static String requestServerHost(){
		String endPointUrl = ApiConstants.ENDPOINT_URL_D;

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("HOST", 			AppConfig.HOLDER_VALUE_B));

		CustomHttpClient	client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	/**
	 * Logs in with the tenant token from TokenHolder rather than a per-endpoint token. Along with
	 * it go the activation key and secret, the device fields and the PIN value stored in
	 * AppPreferences. requestSessionInfo uses the same tenant token.
	 */
	public static String requestLogin(Context context) {
		String endPointUrl = ApiConstants.ENDPOINT_URL_G;

		AppPreferences appPref = AppPreferences.initInstance(context);

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();

		try {
			// The IMSI field carries AppSettings.getServerUrl() and IMEI carries getDeviceUuid().
			// The same pairing repeats in nearly every request below, so both settings must be
			// filled in before these methods run.
			requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
			requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
			requestArray.add(new BasicNameValuePair("TOKEN",		 TokenHolder.getInstance().getTenant()));
			requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
			// JID is filled from the activation secret, and PASSWORD from the preference read
			// through the instance created above.
			requestArray.add(new BasicNameValuePair("JID", AppSettings.getActivationSecret()));
			requestArray.add(new BasicNameValuePair("PASSWORD", appPref.getBlockPinSatay()));

			CustomHttpClient    client = new CustomHttpClient();

			String result = client.postSatayApi(endPointUrl, requestArray);

			return result;
		}
		catch (Exception e){
			// Any exception from building or sending is logged with TAG and then rethrown
			// unchanged. The try block throws no checked exceptions, so Java's precise rethrow
			// lets the method compile without a throws clause.
			AppLogger.logException(TAG, e);
			throw e;
		}
	}


	//=======================================
	
	public static String requestFriendStatus(Context context, Contact contactObj) {
		// Asks about one contact, sending its internal id as FRIENDMASKINGID. A null contactObj
		// throws NullPointerException before any request is built.
		String endPointUrl = ApiConstants.ENDPOINT_URL_R;

		String friendMaskingId = contactObj.getInternalId();
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();

		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		// getTokenFor receives the endpoint URL, so the token can differ per endpoint constant.
		// CENTRALTOKEN below adds the separate central token on top of it.
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("FRIENDMASKINGID", 	 friendMaskingId));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));

		CustomHttpClient    client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	/**
	 * Sends a backup status record with CMD UPDATE through putSatayApi. requestBackupStatus sends
	 * CMD GET to a different endpoint constant for the reading side.
	 */
	public static String sendStatusUpdate(Context context, ContactBackup obj) {
		String endPointUrl = ApiConstants.ENDPOINT_URL_AC;

		ArrayList<NameValuePair> requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("CMD", "UPDATE"));
		// name() sends the status enum constant's declared name. A null status or a null obj
		// throws before anything is sent.
		requestArray.add(new BasicNameValuePair("STATUS", obj.getStatus().name()));
		requestArray.add(new BasicNameValuePair("FRIENDMASKINGID", obj.getFriendMaskingId()));
		requestArray.add(new BasicNameValuePair("DATA", obj.getData()));
		// String.valueOf turns the version into text, so a version of 3 goes out as "3".
		requestArray.add(new BasicNameValuePair("VERSION", String.valueOf(obj.getVersion())));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//============================

	public static String requestFreeTrial(Context context, String devideToken)
	{
		// Registers a free trial for this device. The devideToken argument is sent as PUSH_ID.
		String endPointUrl = ApiConstants.ENDPOINT_URL_C;

		String countryCode = null;

		try {
			// The country code is read from the SIM through TelephonyManager. If that lookup
			// throws, the default Locale's country is used instead.
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			countryCode = tm.getSimCountryIso();
		} catch (Exception e) {
			countryCode = Locale.getDefault().getCountry();
		}

		// A code that is blank after trimming becomes UNKNOWN, so "" or "  " both send
		// COUNTRY_CODE=UNKNOWN.
		if(countryCode.trim().length() <= 0)
			countryCode = "UNKNOWN";
		
		ArrayList<NameValuePair>	params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("HOST", 			AppConfig.HOLDER_VALUE_D));
		// PLATFORM is the fixed string 2 here and in verifyPurchase, uploadPublicKeys and
		// requestOtpVerify. verifySubscription takes PLATFORM from its caller, and requestRoomList
		// sends ANDROID.
		params.add(new BasicNameValuePair("PLATFORM", 		"2"));
		params.add(new BasicNameValuePair("IMSI", 			AppSettings.getServerUrl()));
		params.add(new BasicNameValuePair("IMEI", 			AppSettings.getDeviceUuid()));
		params.add(new BasicNameValuePair("DEVICE_NAME", 	AppUtils.getDeviceName()));
		params.add(new BasicNameValuePair("OS_VERSION",  	AppUtils.getAndroidVersion()));
		// APP_VERSION is the version name with the edition code appended directly, with no
		// separator between them. requestPasswordSync, requestToken and requestAppConfig build it
		// the same way.
		params.add(new BasicNameValuePair("APP_VERSION", 	AppConfig.getAppVersionName(context) + AppEdition.getEditionCode()));

		// DEVICE_ID repeats the value already sent as IMEI; uploadPublicKeys does the same.
		params.add(new BasicNameValuePair("DEVICE_ID", 	AppSettings.getDeviceUuid()));
		params.add(new BasicNameValuePair("TIMEZONE_OFFSET", 	AppUtils.getTimezoneOffsetString()));
		params.add(new BasicNameValuePair("MASKINGID", 	AppSettings.getActivationKey()));

		// SERVICE_ID is fixed at 1 in this request, while verifySubscription passes its caller's
		// serviceID.
		params.add(new BasicNameValuePair("SERVICE_ID", 	"1"));
		params.add(new BasicNameValuePair("COUNTRY_CODE",  	countryCode));

		params.add(new BasicNameValuePair("PUSH_ID",  	devideToken));

		// The whole parameter list, push id included, is written to the debug log before sending.
		AppLogger.logDebug("freeTrial params", "params: " + params);

		CustomHttpClient    client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, params);

		return result;
	}

	//===================================
	
	public static String requestEmailDelete(Context context, String email, int del) {
		// Registers or removes an email for the account.
		String endPointUrl = ApiConstants.ENDPOINT_URL_T;

		ArrayList<NameValuePair>	params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("MASKINGID", 	AppSettings.getActivationKey()));
		params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		params.add(new BasicNameValuePair("EMAIL", 		email));

		// DELETE is added only when del is exactly 1. Any other value, such as 0 or 2, sends the
		// request without that field rather than with a zero.
		if (del == 1)
			params.add(new BasicNameValuePair("DELETE", 	String.valueOf(del)));

		CustomHttpClient    client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, params);

		return result;
	}
	//===================================
	
	public static String requestPasswordSync(Context context, String maskingId, String passwordHash)
	{
		// Syncs a password hash for the given masking id.
		AppPreferences appPref = AppPreferences.initInstance(context);
	
		String endPointUrl = ApiConstants.ENDPOINT_URL_H;
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// The device fields come from AppPreferences, not AppSettings, and are copied into
		// AppSettings before the request is built. Every later request that reads getDeviceUuid
		// and getServerUrl then sends these same values.
		String imei = appPref.getImei();
		String imsi = appPref.getImsi();
		
		AppSettings.setDeviceUuid(imei);
		AppSettings.setServerUrl(imsi);
		
		params.add(new BasicNameValuePair("HOST", 			AppConfig.HOLDER_VALUE_D));
		// The masking id and password hash come from the caller rather than from settings or
		// preferences, and no TOKEN field is sent.
		params.add(new BasicNameValuePair("MASKINGID", 	maskingId));
		params.add(new BasicNameValuePair("PASSWORD", 	passwordHash));
		params.add(new BasicNameValuePair("IMSI", 			imsi));
		params.add(new BasicNameValuePair("IMEI", 			imei));
		params.add(new BasicNameValuePair("TIMEZONE_OFFSET", 	AppUtils.getTimezoneOffsetString()));
		params.add(new BasicNameValuePair("DEVICE_NAME", 	AppUtils.getDeviceName()));
		params.add(new BasicNameValuePair("APP_VERSION", 	AppConfig.getAppVersionName(context)+AppEdition.getEditionCode()));
		// XMPPPSWFLAG is 1 here. requestToken posts to the same endpoint constant with flag 0 and
		// the stored PIN instead of a caller hash, and requestAppConfig lets its caller choose the
		// flag.
		params.add(new BasicNameValuePair("XMPPPSWFLAG", 	"1"));

		CustomHttpClient    client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, params);

		return result;
		
	}
	//===================================
	
	public static String requestIdentity(Context context, String bobMaskingId, String hash, String getIdentity) {
		// Sends three caller values, bobMaskingId, hash and the GET_IDENTITY value, unchanged.
		// They go alongside the account and device fields and both the endpoint and central
		// tokens.
		String endPointUrl = ApiConstants.ENDPOINT_URL_K;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("BOBMASKINGID", 	bobMaskingId));
		requestArray.add(new BasicNameValuePair("HASH", 	hash));
		requestArray.add(new BasicNameValuePair("GET_IDENTITY", 	getIdentity));
		requestArray.add(new BasicNameValuePair("IMSI", 	 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	//===================================
	
	public static String requestRoomCreate(Context context, String roomUserId, String ownername, String roomPassword, int priority) {
		// Creates a room through putSatayApi. priority is sent as its decimal string, so 5 becomes
		// "5". ownername goes out as ROOMNAME without the MessageCodec encoding that
		// createRoomWithMembers applies.
		String endPointUrl = ApiConstants.ENDPOINT_URL_Q_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID", 	 roomUserId));
		requestArray.add(new BasicNameValuePair("ROOMNAME", 	 ownername));
		requestArray.add(new BasicNameValuePair("ROOMPASSWORD", 	 roomPassword));
		requestArray.add(new BasicNameValuePair("PRIORITY", 	 String.valueOf(priority)));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================
	// Google Play integration: purchase verification
	
	public static String verifyPurchase(Context context, String orderId, String packageName, String purchaseTime, String purchaseToken, String productId) {
		// Forwards one purchase's fields exactly as received. purchaseTime stays a string and is
		// not parsed or checked here.
		String endPointUrl = ApiConstants.ENDPOINT_URL_P_UPPER;

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID",    AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN",	 	 TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("PLATFORM", 	 "2"));
		requestArray.add(new BasicNameValuePair("ORDERID", 	 orderId));
		requestArray.add(new BasicNameValuePair("PACKAGENAME", packageName));
		requestArray.add(new BasicNameValuePair("PURCHASETIME",purchaseTime));
		requestArray.add(new BasicNameValuePair("PURCHASETOKEN", purchaseToken));
		requestArray.add(new BasicNameValuePair("PRODUCTID", 	 productId));
		
		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	// Google Play integration: subscription
	
	public static String verifySubscription(Context context, String platform, String orderId, String packageName, String productId, String purchaseTime, String purchaseToken, String serviceID) {
		// Carries the same purchase fields as verifyPurchase, but platform and serviceID come from
		// the caller instead of being fixed.
		String endPointUrl = ApiConstants.ENDPOINT_URL_X_UPPER;

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID",    AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("PLATFORM", platform));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ORDERID", 	 orderId));
		requestArray.add(new BasicNameValuePair("PACKAGENAME", packageName));
		requestArray.add(new BasicNameValuePair("PRODUCTID", 	productId));
		requestArray.add(new BasicNameValuePair("PURCHASETIME",purchaseTime));
		requestArray.add(new BasicNameValuePair("PURCHASETOKEN", purchaseToken));
		requestArray.add(new BasicNameValuePair("SERVICE_ID",   	 serviceID));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================
	
	public static String uploadMedia(Context context, String path, String toJid, String mHost, String roomJid, String mimeType, String data, String fileName, boolean blnIgnoreThumbnail) {
		// Uploads the file at path through postSatayFileUpload, with the activation secret as
		// FROMJID. The target is given by whichever of toJid, mHost and roomJid are non-null. Each
		// is checked on its own, so none, one or several can appear in the same request.
		String endPointUrl = ApiConstants.ENDPOINT_URL_Z;

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("FROMJID",    AppSettings.getActivationSecret()));
		params.add(new BasicNameValuePair("FROMHOST",       AppConfig.HOLDER_VALUE_B));
		params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		// UPLOAD_TYPE carries the data argument and UPLOAD_FILE carries the mimeType argument.
		// mimeType is also passed to the client with the file itself.
		params.add(new BasicNameValuePair("UPLOAD_TYPE", 	data));
		params.add(new BasicNameValuePair("UPLOAD_FILE", 	mimeType));

		// IGNORE_THUMBNAIL is sent only when the flag is true. A false flag leaves the field out
		// entirely instead of sending a negative value.
		if ( blnIgnoreThumbnail ) {
			params.add(new BasicNameValuePair("IGNORE_THUMBNAIL",
					"YES"));
		}

		// ONE TO ONE
		if ( toJid != null )
			params.add(new BasicNameValuePair("TOJID",    toJid));
		if ( mHost != null )
			params.add(new BasicNameValuePair("TOHOST",  mHost));
			
		// ONE TO MANY - GROUP
		if ( roomJid != null )
		{
			AppLogger.logDebug(TAG, "uploadFileMedia roomId: " + roomJid);
			
			// Every occurrence of AppConfig.HOLDER_VALUE_F is removed from the room id before it
			// is sent. The room methods below strip ROOMJID values the same way.
			roomJid = roomJid.replace(AppConfig.HOLDER_VALUE_F, "");
			params.add(new BasicNameValuePair("ROOMID",    roomJid));
		}

		// Building a File does not touch the disk, so a missing path is not detected at this
		// point.
		File file = new File(path);
		CustomHttpClient	client = new CustomHttpClient();

		String result = client.postSatayFileUpload(endPointUrl, params, file, mimeType, fileName);
		return result;
	}

	//===================================
	
	public static String createRoomWithMembers(Context context, String roomId, String roomName, ArrayList<String> members, ArrayList<String> occupants, String oneTwoFlag, String avatarPath) {
		// roomId is stripped of HOLDER_VALUE_F before anything else runs, so a null roomId throws
		// NullPointerException before any request is sent.
		roomId = roomId.replace(AppConfig.HOLDER_VALUE_F, "");
		String endPointUrl = ApiConstants.ENDPOINT_URL_O_UPPER;

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID", 	 roomId));
		// ROOMHOST uses HOLDER_VALUE_C. requestRoomRename, requestMemberUpdate and requestKillRoom
		// send the same value.
		requestArray.add(new BasicNameValuePair("ROOMHOST", AppConfig.HOLDER_VALUE_C));
	
		ArrayList<String> memberList = new ArrayList<String>();
		
		// remove ME from server jid update
		for ( String user : members )
		{
			// The current JID is compared in its raw form and skipped. Every other member gets
			// AppConfig.HOLDER_VALUE_E appended, unless the string already contains it, so no
			// entry is suffixed twice.
			if ( !user.equals(ChatService.getCurrentJid()) ) {
				if(!user.contains(AppConfig.HOLDER_VALUE_E))
					memberList.add(user + AppConfig.HOLDER_VALUE_E);
				else
					memberList.add(user);
			}
		}
		
		// ArrayList.toString gives "[a, b]", and removing the brackets leaves "a, b". Entries are
		// therefore separated by a comma and a space, an empty list becomes "", and any bracket
		// inside an entry is removed as well.
		String strMembers = memberList.toString();
		strMembers = strMembers.replace("[", "");
		strMembers = strMembers.replace("]", "");
		
		requestArray.add(new BasicNameValuePair("MEMBERJIDLIST", strMembers));
		
		ArrayList<String> occupantList = new ArrayList<String>();
		
		// With no occupants supplied, the current JID plus the suffix becomes the only occupant.
		// Otherwise the current JID is left out and the rest are suffixed the same way as members.
		if ( occupants.isEmpty() )
		{
			occupantList.add(ChatService.getCurrentJid() + AppConfig.HOLDER_VALUE_E);
		}
		else
		{
			for (String user : occupants) {
				if (!user.equals(ChatService.getCurrentJid()))
				{
					if(!user.contains(AppConfig.HOLDER_VALUE_E))
						occupantList.add(user + AppConfig.HOLDER_VALUE_E);
					else
						occupantList.add(user);
				}
			}
		}

		// If every supplied occupant was the current JID, the list ends up empty and OCCUPANTS is
		// left out of the request.
		if(occupantList != null
				&& !occupantList.isEmpty()){
			
			String strOccupants = occupantList.toString();
			strOccupants = strOccupants.replace("[", "");
			strOccupants = strOccupants.replace("]", "");
			
			requestArray.add(new BasicNameValuePair("OCCUPANTS", strOccupants));
		}

		if ( roomName != null && !roomName.isEmpty() )
		{
			// A non-empty room name passes through MessageCodec.encode before sending; a null or
			// empty name leaves ROOMNAME out.
			String nameWithEntity = MessageCodec.getInstance(context).encode(roomName);
			requestArray.add(new BasicNameValuePair("ROOMNAME", nameWithEntity));
		}
		
		// MESSAGETYPE and ROOMLOGOURL are each added only when their argument is non-null and
		// non-empty.
		if ( oneTwoFlag != null && !oneTwoFlag.isEmpty() ) {
			requestArray.add(new BasicNameValuePair("MESSAGETYPE", oneTwoFlag));
		}
		
		if ( avatarPath != null && !avatarPath.isEmpty() ) {
			requestArray.add(new BasicNameValuePair("ROOMLOGOURL", avatarPath));
		}
		
		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String requestRespond(Context context, String friendMaskingId, boolean isApproved) {
		// Answers a request from friendMaskingId, which is sent as SENDERMASKINGID. RESPONSE is
		// APPROVED when isApproved is true and DENIED otherwise.
		String endPointUrl = ApiConstants.ENDPOINT_URL_T_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
		requestArray.add(new BasicNameValuePair("SENDERMASKINGID", 	 friendMaskingId));
		
		if(isApproved)
			requestArray.add(new BasicNameValuePair("RESPONSE", 	 "APPROVED"));
		else	
			requestArray.add(new BasicNameValuePair("RESPONSE", 	 "DENIED"));
		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String requestRoomInvite(Context context, ArrayList<String> jids, String roomName, String roomPassword) {
		// Invites JIDs to a room by name and password.
		String endPointUrl = ApiConstants.ENDPOINT_URL_A_UPPER;
		
		StringBuffer buffer = new StringBuffer();
		
		// Builds a comma list with no spaces, each JID followed by @ and HOLDER_VALUE_B. For ["a",
		// "b"] with that value H, the list is a@H,b@H. A null or empty list sends MEMBERJIDLIST as
		// "".
		if(jids != null && jids.size() > 0) {
			buffer.append(jids.get(0)).append("@").append(AppConfig.HOLDER_VALUE_B);
			// The loop starts at index 1 because the first entry was already appended without a
			// leading comma.
			for(int i = 1; i < jids.size(); i++)
				buffer.append(",").append(jids.get(i)).append("@").append(AppConfig.HOLDER_VALUE_B);
		}
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMNAME", 	 roomName));
		requestArray.add(new BasicNameValuePair("ROOMPASSWORD", 	 roomPassword));
		
		requestArray.add(new BasicNameValuePair("MEMBERJIDLIST",	 buffer.toString()));
		
		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	/**
	 * Registers the three public RSA key pairs from pnKeys, each as a modulus field and an
	 * exponent field, together with the account identity and the stored PIN. Any exception is
	 * logged and returns "". A failed request and an empty reply therefore look the same to the
	 * caller.
	 */
	public static String uploadPublicKeys(RsaKeySet pnKeys) {
		String result = "";
		try {

			AppLogger.logInfo("LOGIN@@@@@", "upload key");
			
			String endPointUrl = ApiConstants.ENDPOINT_URL_F;

			ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
			
			// Only the activation key is URL-encoded, with UTF-8, before it is added; other fields
			// go in as stored. A key containing + or / becomes %2B or %2F in the pair value.
			String encodeActivationKey = URLEncoder.encode(	AppSettings.getActivationKey(), "UTF-8");

			requestArray.add(new BasicNameValuePair("MASKINGID", encodeActivationKey));
			requestArray.add(new BasicNameValuePair("JID", AppSettings.getActivationSecret()));
			requestArray.add(new BasicNameValuePair("HOST", AppConfig.HOLDER_VALUE_D));
			requestArray.add(new BasicNameValuePair("PLATFORM", "2"));
			requestArray.add(new BasicNameValuePair("IMSI", 	AppSettings.getServerUrl()));
			requestArray.add(new BasicNameValuePair("IMEI", 	AppSettings.getDeviceUuid()));
			requestArray.add(new BasicNameValuePair("DEVICE_ID", 	 	AppSettings.getDeviceUuid()));

			// The PIN value is read through the application instance rather than a passed context,
			// which is why this method takes no Context.
			String pswDecode = 	 AppPreferences.initInstance(KryptoApplication.getInstance()).getBlockPinSatay();
		 	 
			requestArray.add(new BasicNameValuePair("PASSWORD", 	 pswDecode));
		 	  
			requestArray.add(new BasicNameValuePair("PUB1_N", 	pnKeys.rsa1PublicModulus));
			requestArray.add(new BasicNameValuePair("PUB1_E",		pnKeys.rsa1PublicExponent));
			
			requestArray.add(new BasicNameValuePair("PUB2_N",      pnKeys.rsa2PublicModulus));
			requestArray.add(new BasicNameValuePair("PUB2_E",		pnKeys.rsa2PublicExponent));
		
			requestArray.add(new BasicNameValuePair("PUB3_N",		pnKeys.rsa3PublicModulus));
			requestArray.add(new BasicNameValuePair("PUB3_E",		pnKeys.rsa3PublicExponent));
			
			CustomHttpClient client = new CustomHttpClient();

			result = client.postSatayApi(endPointUrl, requestArray);

		} catch (Exception e) {
			AppLogger.logException(TAG, e);
			return "";
		}
		return result;
	}
	
	
	//===================================
	
	public static String requestJidInfo(String data) {
		// Looks up the single JID string it is given, passed unchanged. requestByJids posts to the
		// same endpoint constant with a comma-joined list instead.
		String endPointUrl = ApiConstants.ENDPOINT_URL_O;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("HOST",	 AppConfig.HOLDER_VALUE_B));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("JID",	 data));
		requestArray.add(new BasicNameValuePair("IMSI", 	 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 	 AppSettings.getDeviceUuid()));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String updateBlockedList(String data, String action) {
		// Sends the caller's action and blocked-JID list string unchanged; this method does no
		// joining or cleaning of the list.
		String endPointUrl = ApiConstants.ENDPOINT_URL_D_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 	 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 			AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ACTION", 	 action));
		requestArray.add(new BasicNameValuePair("BLOCKED_JID_LIST", 	 data));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static String requestCountryLogin(String countryCode, String msisdn, Context context) {
		// Starts a country-and-number login.
		String endPointUrl = ApiConstants.ENDPOINT_URL_Y_UPPER;

		String maskingId = AppSettings.getActivationKey();

		// A null activation key is sent as an empty MASKINGID rather than leaving the field out.
		if(maskingId == null)
			maskingId = "";

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("COUNTRY_CODE", countryCode));
		requestArray.add(new BasicNameValuePair("MSISDN", 		msisdn));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	maskingId));

		// ISLOGIN is 1 when AppPreferences.isLoginSignup() is true and 0 otherwise.
		boolean isLoginTime = AppPreferences.initInstance(context).isLoginSignup();

		if(isLoginTime)
			requestArray.add(new BasicNameValuePair("ISLOGIN",     "1"));
		else
			requestArray.add(new BasicNameValuePair("ISLOGIN",     "0"));


		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	/**
	 * Sends the message id, number and OTP as given, with PLATFORM fixed at 2, followed by the
	 * usual account and device fields.
	 */
	public static String requestOtpVerify(String messageId, String msisdn, String oTP) {
		String endPointUrl = ApiConstants.ENDPOINT_URL_Z_UPPER;

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MESSAGE_ID", 	 messageId));
		requestArray.add(new BasicNameValuePair("MSISDN", 		 msisdn));
		requestArray.add(new BasicNameValuePair("OTP", 		 oTP));
		requestArray.add(new BasicNameValuePair("PLATFORM", 	 "2"));

		requestArray.add(new BasicNameValuePair("MASKINGID",    AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN",	 	 TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}


	//===================================

	public static String requestByJids(List<String> jids) {
		// The list is joined through joinJids before sending, so an empty list sends JID as "".
		String data = joinJids(jids);
		String endPointUrl = ApiConstants.ENDPOINT_URL_O;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("HOST", 			AppConfig.HOLDER_VALUE_B));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 	AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("JID", 	 		data));
		requestArray.add(new BasicNameValuePair("IMSI", 	 		AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 	 		AppSettings.getDeviceUuid()));

		CustomHttpClient client = new CustomHttpClient();
		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static String requestAdConfig() {
		// Posts an empty parameter list, so the endpoint constant alone selects the request.
		String endPointUrl = ApiConstants.ENDPOINT_URL_AD;

		ArrayList<NameValuePair> requestArray = new ArrayList<NameValuePair>();
		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	/**
	 * Creates AppPreferences with its constructor rather than initInstance, then reads the stored
	 * PIN value for PASSWORD. It shares its endpoint constant with requestPasswordSync but sends
	 * flag 0.
	 */
	public static String requestToken(Context context) {
		AppLogger.logDebug("SatayApiCall", "getToken : " );
		String endPointUrl = ApiConstants.ENDPOINT_URL_H;
			
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		AppPreferences appPref = new AppPreferences(context);
		 
		requestArray.add(new BasicNameValuePair("HOST", AppConfig.HOLDER_VALUE_D));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("PASSWORD", 	appPref.getBlockPinSatay()));
	
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("TIMEZONE_OFFSET", 	 AppUtils.getTimezoneOffsetString()));
			 
		requestArray.add(new BasicNameValuePair("DEVICE_NAME", 	AppUtils.getDeviceName()));
		requestArray.add(new BasicNameValuePair("APP_VERSION", 	AppConfig.getAppVersionName(context)+AppEdition.getEditionCode()));
		 
		requestArray.add(new BasicNameValuePair("XMPPPSWFLAG", 	"0"));
		
		CustomHttpClient	client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl,requestArray);
		return result;
	}

	//===================================

	public static String requestBackupStatus(Context context, String status) {
		// Queries backup state with CMD GET and the caller's status string; sendStatusUpdate sends
		// the UPDATE command.
		String endPointUrl = ApiConstants.ENDPOINT_URL_AB;

		ArrayList<NameValuePair> requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("CMD", "GET"));
		requestArray.add(new BasicNameValuePair("STATUS", status));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	/**
	 * Uploads a local backup file with the given master key.
	 */
	public static String uploadBackupFile(Context context, String fileName, String maskingKey) {
		String endPointUrl = ApiConstants.ENDPOINT_URL_X;

		AppLogger.logInfo("SatayApi", "uploadTheFile:" + fileName);

		String result = "";

		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
			params.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
			params.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
			params.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));

			params.add(new BasicNameValuePair("MASTERKEY", 	 maskingKey));
			params.add(new BasicNameValuePair("FILE", "file"));
			params.add(new BasicNameValuePair("LINH",  "1"));
			
			// The file is resolved under external storage as ROOT_DIR + "backup/" + fileName.
			File file = new File(Environment.getExternalStorageDirectory(),
					DataAccessUtil.ROOT_DIR+"backup/"+ fileName);

			CustomHttpClient	client = new CustomHttpClient();

			// The uploaded name gets .krypto appended, so a fileName of chat.db uploads as
			// chat.db.krypto. Any exception is logged and yields "".
			result = client.postSatayFileUpload(endPointUrl, params, file, "application/octet-stream", file.getName() + ".krypto");
		} catch (Exception e) {
			AppLogger.logError("BackupRestoreHelper", "uploadTheFile:e:"+e);
			result = "";
		}
		return result;
	}

	//===================================

	public static String verifyCode(Context context, String countryCode, String code, String msisdn)
	{
		// Sends only the country code, number and code, with no token, activation key or device
		// fields.
		String endPointUrl = ApiConstants.ENDPOINT_URL_W;
		
		ArrayList<NameValuePair> requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("COUNTRY_CODE", 	countryCode));
		requestArray.add(new BasicNameValuePair("MSISDN", 	msisdn));
		requestArray.add(new BasicNameValuePair("CODE", 	code));
		
		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
	 
		return result;
	}

	//===================================

	public static String requestRsaKeyForList(List<Contact> contactList) {
		// Joins the contacts' internal ids into BOBMASKINGID through joinFriendMasks and posts to
		// the same endpoint constant as fetchRsaKey. An exception inside the try returns null
		// rather than "". The join runs before the try, so a null list throws to the caller
		// instead.
		String data = joinFriendMasks(contactList);
		String mResult = null;
		try {
			String endPointUrl = ApiConstants.ENDPOINT_URL_P;

			ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
			requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
			requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
			requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
			requestArray.add(new BasicNameValuePair("MASKINGID", 	 	AppSettings.getActivationKey()));
			requestArray.add(new BasicNameValuePair("BOBMASKINGID", 	 	data));
		
			CustomHttpClient client = new CustomHttpClient();
			mResult = client.postSatayApi(endPointUrl, requestArray);
		} catch (Exception e) {
			AppLogger.logError(TAG, "getRSAObjFromInternet_andInsertToDB:e:" + e);
			mResult = null;
		}
		return mResult;
	}
	
	//===================================
	
	public static String requestByType(String data) {
		// Sends the caller's TYPE string through putSatayApi, with both the endpoint token and the
		// central token.
		String endPointUrl = ApiConstants.ENDPOINT_URL_V_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TYPE",	 data));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
				
		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================
	
	public static String requestSessionInfo(Context context) {
		// Like requestLogin, sends the tenant token as TOKEN rather than a per-endpoint token.
		String endPointUrl = ApiConstants.ENDPOINT_URL_AA;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("TOKEN", 	 TokenHolder.getInstance().getTenant()));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
				
		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static String requestRoomInfo(Context context, String xmppServerRoomId) {
		// Fetches one room's details.
		String endPointUrl = ApiConstants.ENDPOINT_URL_B_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		
		// ROOMJID is added only for a non-null id, after HOLDER_VALUE_F is stripped. A null id
		// sends the request without that field.
		if(xmppServerRoomId != null)
		{
			xmppServerRoomId = xmppServerRoomId.replace(AppConfig.HOLDER_VALUE_F, "");
			requestArray.add(new BasicNameValuePair("ROOMJID",    xmppServerRoomId));
		}
		
		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================
	
	public static String requestGroupKey(Context context, String xmppServerRoomId, String blockPinHash) {
		// blockPinHash is sent as GROUPKEY. The room id is stripped without a null check, so a
		// null id throws NullPointerException.
		String endPointUrl = ApiConstants.ENDPOINT_URL_E_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID", xmppServerRoomId.replace(AppConfig.HOLDER_VALUE_F, "")));
		requestArray.add(new BasicNameValuePair("GROUPKEY", blockPinHash));
		
		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================
	
	public static String requestRecipientCommand(Context context, String msg, String friendMaskingId, String command) {
		// Sends a command to a recipient.
		String endPointUrl = ApiConstants.ENDPOINT_URL_S_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
		requestArray.add(new BasicNameValuePair("CMD", command));

		// msg goes under RECIPIENTMSISDN. It and friendMaskingId are each added only when
		// Validator.isNotBlank accepts them, so blank values are left out rather than sent empty.
		if(Validator.isNotBlank(msg))
			requestArray.add(new BasicNameValuePair("RECIPIENTMSISDN",    msg));
		if(Validator.isNotBlank(friendMaskingId))
			requestArray.add(new BasicNameValuePair("RECIPIENTMASKINGID",    friendMaskingId));

		CustomHttpClient client = new CustomHttpClient();
		
		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static String requestKryptoCode(String data)
	{
		// Sends only the activation key and the code. It goes through postSatayPut, not
		// putSatayApi or postSatayApi.
		String endPointUrl = ApiConstants.ENDPOINT_URL_W_UPPER;
			
		ArrayList<NameValuePair> requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("KRYPTO_CODE", 	data));
		CustomHttpClient client = new CustomHttpClient();
	
		String result = client.postSatayPut(endPointUrl, requestArray);
	
		return result;
	}
	
	//===================================
	
	private static String joinJids(List<String> jidsList){
		// Puts a comma before every id passed through AppUtils.getCleanConfId, then drops the
		// first character. ["x", "y"] builds ",x,y" and returns "x,y", and an empty list returns
		// "".
		String strJids = "";
		for(String p : jidsList){
			strJids += "," + AppUtils.getCleanConfId(p);
		}
		if(strJids.startsWith(","))
			return strJids.substring(1);
        
		return strJids;
	}

	//===================================

	public static String requestRoomList(Context context) {
		// Lists rooms, with PLATFORM as ANDROID rather than the 2 used elsewhere.
		String endPointUrl = ApiConstants.ENDPOINT_URL_R_UPPER;
			
		ArrayList<NameValuePair> requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("PLATFORM", 	 "ANDROID"));

		CustomHttpClient client = new CustomHttpClient();
	
		String result = client.putSatayApi(endPointUrl, requestArray);
	
		return result;
	}

	//===================================

	public static String requestBobInfo(Context context, String bobMaskingId) {
		// Fetches another user's details by the masking id given. requestBobKey instead resolves
		// the masking id from a JID.
		String endPointUrl = ApiConstants.ENDPOINT_URL_I;

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("BOBMASKINGID", 	 bobMaskingId));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static String requestRoomRename(Context context, String xmppServerRoomId, String roomName) {
		// roomName is sent as given, without MessageCodec encoding, while createRoomWithMembers
		// encodes its room name.
		String endPointUrl = ApiConstants.ENDPOINT_URL_H_UPPER;

		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID", xmppServerRoomId.replace(AppConfig.HOLDER_VALUE_F, "")));
		requestArray.add(new BasicNameValuePair("ROOMNAME", 	 roomName));
		requestArray.add(new BasicNameValuePair("ROOMHOST", 			AppConfig.HOLDER_VALUE_C));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static RsaKeys fetchRsaKey(Context context, String jid)
	{
		// Fetches a contact's public keys and saves them locally.
		RsaKeys keys = null;
		try
		{
			String endPointUrl = ApiConstants.ENDPOINT_URL_P;
			
			// The JID is cleaned before the database lookup. The cleaned form is also the one
			// stored in the keyring record.
			jid = AppUtils.getCleanConfId(jid);
			// The masking id comes from the local database by JID and is sent as BOBMASKINGID.
			String masking_id = DbFacade.getMaskingIdByJid(context, jid);
	 		
			AppLogger.logDebug(TAG, "getRSAObjFromInternet_andInsertToDB jid: " + jid);
			AppLogger.logDebug(TAG, "getRSAObjFromInternet_andInsertToDB masking_id: " + masking_id);
	 		
			ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
			requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
			requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
			requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
			requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
			requestArray.add(new BasicNameValuePair("BOBMASKINGID", masking_id));
		
			CustomHttpClient client = new CustomHttpClient();
			String result = client.postSatayApi(endPointUrl, requestArray);
			
			// A reply that is not JSON, or that lacks VERSION, E1, N1, E3 or N3, makes the JSON
			// calls throw. Control then lands in the catch with keys still null.
			JSONObject data = new JSONObject(result);
			String version = data.getString("VERSION");
			// The exponent and modulus in slot 3 form a second key object, whose values fill the
			// later public-key slots of the record. Slot 1 becomes the keys this method returns.
			RsaKeys publicKeys  = RsaKeys.fromPublicKeyParts(data.getString("E3"), data.getString("N3"));
		     
			keys  = RsaKeys.fromPublicKeyParts(data.getString("E1"), data.getString("N1"));
	         
			// keys is assigned before saving, so if the save throws, the parsed keys are still
			// returned even though no record was stored.
			DbFacade.saveKeyringObject(context,
					new KeyringObject(jid, masking_id, 	keys.getPublicExponentBase64(), keys.getPublicModulusBase64(), 
						keys.getPrivateExponentBase64(), keys.getPrivateModulusBase64(), version, 
						null, null,  
						publicKeys.getPublicExponentBase64(), publicKeys.getPublicModulusBase64(), null, 
						null, null));
		} catch (Exception e) {
			AppLogger.logError(TAG, "getRSAObjFromInternet_andInsertToDB:e:" + e);
		}
		return keys;
	}
	
	//===================================
	
	public static String requestSettingAction(Context context, String setting, String action) {
		// Sends a setting name and action pair exactly as given.
		String endPointUrl = ApiConstants.ENDPOINT_URL_Y;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("SETTING", setting));
		requestArray.add(new BasicNameValuePair("ACTION", action));
		requestArray.add(new BasicNameValuePair("IMSI", 	 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		AppSettings.getDeviceUuid()));

		CustomHttpClient	client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String uploadAvatar(Context context, String fileName) {
		// Uploads ROOT_DIR + "profile/" + fileName from external storage as image/jpeg under its
		// own file name. The result is logged, and any exception returns "".
		String result = "";
		try {
			String endPointUrl = ApiConstants.ENDPOINT_URL_Q;

			ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
			requestArray.add(new BasicNameValuePair("TOKEN", 	 TokenHolder.getInstance().getTokenFor(endPointUrl)));
			requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
			requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
			requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
			requestArray.add(new BasicNameValuePair("JID", AppSettings.getActivationSecret()));
			requestArray.add(new BasicNameValuePair("HOST", 			AppConfig.HOLDER_VALUE_B));
			requestArray.add(new BasicNameValuePair("AVATAR", "jpeg"));
			requestArray.add(new BasicNameValuePair("LINH", "1"));

			File file = new File(Environment
					.getExternalStorageDirectory(),
					DataAccessUtil.ROOT_DIR +"profile/" + fileName);
				
			CustomHttpClient	client = new CustomHttpClient();

			result = client.postSatayFileUpload(endPointUrl, requestArray,	file, "image/jpeg", file.getName());

			AppLogger.logInfo("Upload Avatar", "result:"+result);
		} catch (Exception e) {
			AppLogger.logError("Upload Avatar", "e:"+e);
			result = "";
		}
		return result;
	}
	
	//===================================
	
	public static String requestProfileUpdate(Context context, String friendMaskingId, String remoteStatus) {
		// Sends remoteStatus as PROFILE for the given friend through putSatayApi, with both
		// tokens.
		String endPointUrl = ApiConstants.ENDPOINT_URL_L_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("FRIENDMASKINGID", 	 friendMaskingId));
		requestArray.add(new BasicNameValuePair("PROFILE",	 remoteStatus));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
		
		CustomHttpClient client = new CustomHttpClient();
		
		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static String requestBobKey(Context context, String bobServerJid) {
		// Resolves bobServerJid to a masking id through the local database before building the
		// request. Unlike fetchRsaKey, the JID is not cleaned first.
		String endPointUrl = ApiConstants.ENDPOINT_URL_L;
		String bobMaskingId = DbFacade.getMaskingIdByJid(context, bobServerJid);
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("BOBMASKINGID",    bobMaskingId));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
		
		CustomHttpClient client = new CustomHttpClient();
		
		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String requestRoomVersion(Context context, String roomJid, String version) {
		// Sends the room version as VER. roomJid is stripped without a null check, so a null id
		// throws NullPointerException.
		String endPointUrl = ApiConstants.ENDPOINT_URL_M_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID", 	 roomJid.replace(AppConfig.HOLDER_VALUE_F, "")));
		requestArray.add(new BasicNameValuePair("VER", version));
		
		CustomHttpClient client = new CustomHttpClient();
		
		String result = client.postSatayApi(endPointUrl, requestArray);
		
		return result;
	}
	
	//===================================
	
	public static String requestPasswordChange(Context context,  String password) {
		// Sends the new password exactly as given, through putSatayApi.
		String endPointUrl = ApiConstants.ENDPOINT_URL_C_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("PASSWORD",    password));
		
		CustomHttpClient client = new CustomHttpClient();
		
		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String requestMsisdnInfo(Context context, String msisdn) {
		// Sends the same fields as requestMsisdnLookup; only the endpoint constant differs.
		String endPointUrl = ApiConstants.ENDPOINT_URL_U;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("MSISDN", 	 msisdn));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String requestMsisdnLookup(Context context, String msisdn) {
		// Looks up a phone number with the account and device fields.
		String endPointUrl = ApiConstants.ENDPOINT_URL_V;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("MSISDN", 	 msisdn));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));

		CustomHttpClient client = new CustomHttpClient();

		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	 
	public static String requestAppConfig(Context context, String psdFlag) {
		// Fetches app configuration with device details and the caller's XMPPPSWFLAG value.
		String endPointUrl = ApiConstants.ENDPOINT_URL_E;
			
		ArrayList<NameValuePair>	params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("HOST", 		AppConfig.HOLDER_VALUE_B));
		params.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		params.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
			
		params.add(new BasicNameValuePair("APP_VERSION", 		AppConfig.getAppVersionName(context)+AppEdition.getEditionCode()));
		params.add(new BasicNameValuePair("DEVICE_NAME", 		AppUtils.getDeviceName()));
		params.add(new BasicNameValuePair("OS_VERSION", 		AppUtils.getAndroidVersion()));
			
		params.add(new BasicNameValuePair("XMPPPSWFLAG", 		psdFlag));

		params.add(new BasicNameValuePair("TIMEZONE_OFFSET", 	 AppUtils.getTimezoneOffsetString()));

		// The token and activation key are replaced by "" when null, so both pairs are always
		// present with a non-null value.
		String token = 	 TokenHolder.getInstance().getTokenFor(endPointUrl);

		String mSatayId = AppSettings.getActivationKey();
		if(mSatayId == null)
			mSatayId = "";

		if(token == null)
			token = "";

		params.add(new BasicNameValuePair("TOKEN", token));
		params.add(new BasicNameValuePair("MASKINGID", mSatayId));
		
		CustomHttpClient	client = new CustomHttpClient();
		
		String result = client.postSatayApi(endPointUrl, params);
	
		return result;
	}
	
	//===================================
	
	public static String requestEmailUpdate(Context context, String data) {
		// Sends the email exactly as given, through putSatayApi.
		String endPointUrl = ApiConstants.ENDPOINT_URL_I_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("EMAIL",    data));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));

		CustomHttpClient client = new CustomHttpClient();
		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}

	//===================================

	public static String requestDisplayName(Context context, String data) {
		// The display name passes through MessageCodec.encode first, the same encoding
		// createRoomWithMembers applies to room names.
		String endPointUrl = ApiConstants.ENDPOINT_URL_J_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		
		String name = MessageCodec.getInstance(context).encode(data);
		
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("DISPLAY_NAME",    name));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		
		CustomHttpClient client = new CustomHttpClient();
		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static byte[] requestKeyFile(Context context, String data) {
		// Returns raw bytes from downloadSatayFile rather than a reply string. data is sent as
		// PASSWORD.
		String endPointUrl = ApiConstants.ENDPOINT_URL_K_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("PASSWORD",    data));
		
		CustomHttpClient client = new CustomHttpClient();
		byte[] result = client.downloadSatayFile(endPointUrl, requestArray);
		return result;
	}

	//===================================
	
	public static String requestRoomLeave(Context context, String data) {
		// data is the room JID, stripped of HOLDER_VALUE_F; a null value throws
		// NullPointerException.
		String endPointUrl = ApiConstants.ENDPOINT_URL_N_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID",    data.replace(AppConfig.HOLDER_VALUE_F, "")));
		
		CustomHttpClient client = new CustomHttpClient();
		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
	
	//===================================
	
	public static String requestPushRegistration(Context context, String data) {
		
		// Registers a push id.
		String endPointUrl = ApiConstants.ENDPOINT_URL_U_UPPER;
		
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		
		// no locally stored keys: skip registration
		if(new KeyManager(context).loadKeys() == null)
			return "";

		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
		 
		requestArray.add(new BasicNameValuePair("PUSH_ID",    data));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		
		CustomHttpClient client = new CustomHttpClient();
		String result = client.postSatayApi(endPointUrl, requestArray);
		
		return result;
	}

	//===================================
	 
	private static String joinFriendMasks(List<Contact> contactList){
		// Works like joinJids but uses each contact's internal id without cleaning it, so two
		// contacts with ids a and b give "a,b".
		String strJids = "";
		for(Contact p : contactList){
			strJids += "," + p.getInternalId();
		}
		if(strJids.startsWith(","))
			return strJids.substring(1);
	        
		return strJids;
	}
	//===================================
	 		
	public static String requestAliceInfo(Context context, String aliceMaskingId) {
		// Sends the central token as TOKEN rather than a per-endpoint token, and passes
		// aliceMaskingId as ALICEMASKINGID.
		String endPointUrl = ApiConstants.ENDPOINT_URL_J;
			
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("TOKEN", 	TokenHolder.getInstance().getCentralToken()));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("ALICEMASKINGID", 	 aliceMaskingId));
					
		CustomHttpClient client = new CustomHttpClient();
	
		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
		
	//===================================
		
	public static String requestMemberUpdate(Context context, String xmppServerRoomId, String bobMaskingId) {
		// Updates one room member, with ROOMHOST set and both tokens sent; a null room id throws
		// NullPointerException.
		String endPointUrl = ApiConstants.ENDPOINT_URL_F_UPPER;
			
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID", xmppServerRoomId.replace(AppConfig.HOLDER_VALUE_F, "")));
		requestArray.add(new BasicNameValuePair("ROOMHOST", 			AppConfig.HOLDER_VALUE_C));
		requestArray.add(new BasicNameValuePair("MEMBERMASKINGID", 	 bobMaskingId));
			
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
			
		CustomHttpClient client = new CustomHttpClient();
			
		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}
	//===================================
		
	public static String requestFriendDetails(Context context, String friendMaskingId)
	{
		// Only NullPointerException is caught and turned into "". Any other runtime exception from
		// the token lookup or the client propagates to the caller.
		String result = "";
		String endPointUrl = ApiConstants.ENDPOINT_URL_M;
		
		try
		{
			ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
			requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
			requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
			requestArray.add(new BasicNameValuePair("FRIENDMASKINGID",  friendMaskingId));
			requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
			requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));

			CustomHttpClient client = new CustomHttpClient();

			result = client.postSatayApi(endPointUrl, requestArray);
		}
		catch (NullPointerException e)
		{
			AppLogger.logException(TAG, e);
			result = "";
		}

		return result;
	}		
	//===================================
		
	public static String requestKillRoom(Context context, String xmppServerRoomId, String bobMaskingId) {
		// Sends KILLROOM as "0" along with the member masking id and ROOMHOST; a null room id
		// throws NullPointerException.
		String endPointUrl = ApiConstants.ENDPOINT_URL_G_UPPER;
			
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("ROOMJID", xmppServerRoomId.replace(AppConfig.HOLDER_VALUE_F, "")));
		requestArray.add(new BasicNameValuePair("ROOMHOST", 			AppConfig.HOLDER_VALUE_C));
		requestArray.add(new BasicNameValuePair("MEMBERMASKINGID", 	 bobMaskingId));
		requestArray.add(new BasicNameValuePair("KILLROOM", 	 	 	String.valueOf(0)));
		requestArray.add(new BasicNameValuePair("CENTRALTOKEN", 	 TokenHolder.getInstance().getCentralToken()));
			
		CustomHttpClient client = new CustomHttpClient();
			
		String result = client.putSatayApi(endPointUrl, requestArray);
		return result;
	}
		
	/**
	 * Fetches a user's details by the masking id given, sent as USERMASKINGID.
	 */
	public static String requestUserInfo(Context context, String userMaskingId) {
		String endPointUrl = ApiConstants.ENDPOINT_URL_N;
			
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));
		requestArray.add(new BasicNameValuePair("TOKEN", TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("USERMASKINGID", 	 userMaskingId));
					
		CustomHttpClient client = new CustomHttpClient();
	
		String result = client.postSatayApi(endPointUrl, requestArray);
		return result;
	}
		
	//===================================
		
	public static String requestCountryMsisdn(Context context, String countryCode, String msisdnList) {
		// countryCode is sent as SOURCE_COUNTRY. msisdnList is already a single string and is
		// passed unchanged.
		String endPointUrl = ApiConstants.ENDPOINT_URL_S;
			
		ArrayList<NameValuePair>	requestArray = new ArrayList<NameValuePair>();
		requestArray.add(new BasicNameValuePair("MASKINGID", 	 AppSettings.getActivationKey()));
		requestArray.add(new BasicNameValuePair("TOKEN", 	 TokenHolder.getInstance().getTokenFor(endPointUrl)));
		requestArray.add(new BasicNameValuePair("SOURCE_COUNTRY",    countryCode));
		requestArray.add(new BasicNameValuePair("MSISDN_LIST", 	 msisdnList));
		requestArray.add(new BasicNameValuePair("IMSI", 		 AppSettings.getServerUrl()));
		requestArray.add(new BasicNameValuePair("IMEI", 		 AppSettings.getDeviceUuid()));

		CustomHttpClient client = new CustomHttpClient();
	
		String result = client.postSatayApi(endPointUrl, requestArray);
			
		return result;
	}
}
