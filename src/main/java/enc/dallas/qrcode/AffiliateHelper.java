/*
 * Static helpers for the QR referral flow. handleScan starts a ScanDataTask. That task splits the
 * scanned URL with parseQuery and turns its masking id into a contact through resolveAccount,
 * which asks the server for friend details and checks local contacts. trackRegisterLog sends a GET
 * request to the register-log endpoint. The referrer hooks only log or do nothing.
 */
package enc.dallas.qrcode;

import android.app.Activity;
import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.settings.AppSettings;

import account.json.AccountJsonParser;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AffiliateHelper {

	/**
	 * MyQRCodeActivity replaces [MASKING_ID] to build the QR content, and ScanDataTask reads
	 * masking_id back from the scanned query.
	 */
	public static final String TRACK_URL_TEMPLATE = "https://www.download.example/dl.html?aff=qr&masking_id=[MASKING_ID]";
	/**
	 * trackRegisterLog always fills [JID] and fills one other placeholder chosen by its key. With
	 * key "UUID", the text SCAN_MASKING_ID=[SCAN_MASKING_ID] stays in the URL as written.
	 */
	private static final String REGISTER_LOG_URL_TEMPLATE=AppConfig.BASE_URL+"register_log.php?JID=[JID]&SCAN_MASKING_ID=[SCAN_MASKING_ID]&UUID=[UUID]";
	/**
	 * Both key strings equal the placeholder names in the template, so either can be passed as the
	 * key to trackRegisterLog.
	 */
	private static final String MASKING_ID_KEY="SCAN_MASKING_ID";
	private static final String UUID_KEY="UUID";
	private static final String TAG="AffiliateHelper";
	public static final String BR_UPDATE_AFTER_REQUEST_QR="BR_UPDATE_AFTER_REQUEST_QR";
	
	
	public static void init(Context context) {
		
	}
	

	public static void logReferrer(Context context, String referrer) {
		AppLogger.logDebug("RowanDebug", "Class(AffiliateHelper) - Method(handleForIncomReferrer) - Line(48): Referrer: "+referrer);
	}

	public static void onReferrer(Context context, String referrer) {
	}

	
	public static void handleScan(Activity activity, String scannedData){
		ScanDataTask task=new ScanDataTask(activity, scannedData);
		task.execute();
	}

	
	
	/**
	 * Returns null when maskingId equals the activation key, ignoring case; a null maskingId
	 * passes this check. If the server reply has an error it also returns null. Otherwise a
	 * contact already known by that username is preferred over one parsed from the reply.
	 */
	static com.rensario.encchat.model.contact.Contact resolveAccount(String maskingId) {
		if(AppSettings.getActivationKey().equalsIgnoreCase(maskingId))
			return null;
		KryptoApplication applicationContext = KryptoApplication.getInstance();
		String jsonString=ServerApi.requestFriendDetails(applicationContext, maskingId);
		JsonResultHandler jsonResultHandler=new JsonResultHandler(jsonString);
		if(!jsonResultHandler.hasError())
		{
			com.rensario.encchat.model.contact.Contact account;
			account=ContactManager.getInstance().findByUsername(maskingId);
			if(account==null)
			{
				try {
					// If parsing throws, the exception is logged and account stays null. A contact
					// that parses has its cached profile image removed.
					account=AccountJsonParser.parseAccount(jsonResultHandler.getJsonObject("ACCOUNT"));
					if(account!=null) {
						AvatarImageLoader imageLoader = AvatarImageLoader.getInstance(applicationContext);
						imageLoader.removeProfileImage(account);
					}
				} catch (Exception e) {
					AppLogger.logException(TAG, e);
				}
				
			}else
				if(!account.isApproved())
					BackgroundExecutor.submitToPool(new AccountSaver(account));
			return account;
		}
		return null;
	}
	
	private static void notifyCallback(String message, ScanResultCallback callback){
		if(callback!=null)
			callback.onResult(message);
	}
	/**
	 * Splits on "&" and then "=": "a=1&b=2" gives {a=1, b=2}. Values are not URL-decoded, "x=1=2"
	 * keeps only "1", and a repeated key keeps its last value. A parameter without "=" throws
	 * ArrayIndexOutOfBoundsException, which ScanDataTask catches.
	 */
	static Map<String,String> parseQuery(URL url){
		String query = url.getQuery();
		Map<String,String> queryData = new HashMap<String, String>();
		if(query!=null)
		{
			String [] params = query.split("&");
			for(String param: params){
				queryData.put(param.split("=")[0], param.split("=")[1]);
			}
		}
		return queryData;
	}
	
	public static void trackRegisterLog(String key,String value)
	{
		// The value is inserted without URL encoding, and the request is made synchronously on the
		// calling thread.
		String url = REGISTER_LOG_URL_TEMPLATE.replace("[JID]", ChatService.getCurrentJid()).replace(String.format("[%s]",key), value);
		CustomHttpClient httpClient = new CustomHttpClient();
		String logResponse = httpClient.getText(url);
		AppLogger.logDebug(TAG,"trackRegisterLog url: "+url);
		AppLogger.logDebug(TAG,"trackRegisterLog response: "+logResponse);
	}
}
