/*
 * Processes scanned text. onPreExecute shows a loading dialog that cannot be cancelled. The
 * background step reads masking_id from the URL, resolves it to a contact and submits an identity
 * exchange request for it. onPostExecute dismisses the dialog and sends BR_UPDATE_AFTER_REQUEST_QR
 * whether or not anything was found.
 */
package enc.dallas.qrcode;

import android.app.Activity;
import android.os.AsyncTask;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

class ScanDataTask extends AsyncTask<Void, Void, Void> {
	private Activity activity;
	private String scannedData;
	private LoadingScreen progressDialog;
	public ScanDataTask(Activity activity, String scannedData) {
		this.activity=activity;
		this.scannedData=scannedData;
		progressDialog= new LoadingScreen(activity);
		progressDialog.setCancelable(false);
		progressDialog.disableCancelOnTouchOutside();
	}
	@Override
	protected Void doInBackground(Void... params) {
		AppLogger.logDebug("AffiliateHelper", "handleScanData, scanned data: "+scannedData);
		String masKingId;
		Map<String, String> queryData;
		try {
			// Text that is not a URL throws MalformedURLException, which ends the task quietly.
			URL url=new URL(scannedData);
			try {
				queryData = AffiliateHelper.parseQuery(url);
				// A URL without masking_id yields null, which resolveAccount does not reject.
				masKingId = queryData.get("masking_id");
				Contact resolveAccount= AffiliateHelper.resolveAccount(masKingId);
				if(resolveAccount!=null){ 
					HttpIdentityExchangeHelper identityExchangeHelper = new HttpIdentityExchangeHelper();
					identityExchangeHelper.submitRequest(activity, resolveAccount);
				}
			} catch (IndexOutOfBoundsException e) {}
		} catch (MalformedURLException e) {}
		return null;
	}
	
	@Override
    protected void onPostExecute(Void result) {
    	super.onPostExecute(result);
    	progressDialog.dismissDialog();
    	LocalBroadcastHelper.getInstance().sendBroadcast(activity, AffiliateHelper.BR_UPDATE_AFTER_REQUEST_QR, null);
    }
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.showDialog();
	}
}
