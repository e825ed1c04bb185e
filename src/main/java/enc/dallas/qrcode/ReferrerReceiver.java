/*
 * Reads the "referrer" extra from the Play Store INSTALL_REFERRER broadcast. It URL-decodes it as
 * UTF-8 and passes it to AffiliateHelper.logReferrer. Other actions and a missing extra are
 * ignored, and any exception is only logged.
 */
package enc.dallas.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

import java.net.URLDecoder;

public class ReferrerReceiver extends BroadcastReceiver {

	private static final String TAG="ReferrerReceiver"; 
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
            if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            	AppLogger.logDebug(TAG, "Bundle:"+(intent.getExtras()==null?"Empty":intent.getExtras().toString()));
                String referrer = intent.getStringExtra("referrer");
                if (referrer == null)
                    return;

            	// Decoding turns an escaped value such as "aff%3Dqr" into "aff=qr".
            	referrer=URLDecoder.decode(referrer, "UTF-8");
            	AppLogger.logDebug(TAG, "Referer:"+referrer);

            	AffiliateHelper.logReferrer(context, referrer);
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
	}

}
