/*
 * Watches dialled numbers and treats one starting with "#*#" as an app launch code. The rest of
 * the number is hashed with CryptoUtils.sha256Base64 and compared, ignoring case, with the string
 * from SettingsCache. On a match the call is cancelled, the dial-call and pending-auth flags are
 * set, and MainActivity is started.
 */
package com.rensario.encchat.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.enc.sip.CallManager;
import com.rensario.enc.sip.ForegroundService;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.OfflineManager;

import app.settings.SettingsCache;

public class LaunchAppViaDialReceiver extends BroadcastReceiver {
    private AppPreferences appSettings;
     
    @Override
    public void onReceive(Context context, Intent intent) {
    	// With no extras there is no number to read, so the broadcast is ignored.
    	if(intent.getExtras() != null){
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
    		appSettings = AppPreferences.initInstance(context);
    		AppLogger.logInfo("LaunchAppViaDialReceiver","onReceive");

			// Numbers shorter than three characters are compared whole, so "12" never equals
			// "#*#".
			String firstThreePin = phoneNumber.length() >= 3 ? phoneNumber.substring(0,3) : phoneNumber;
			AppLogger.logInfo("LaunchAppViaDialReceiver","onReceive:"+firstThreePin);
			if(firstThreePin.equals("#*#")){

					// For "#*#1234" the part hashed is "1234".
					String trueHash = phoneNumber.substring(3, phoneNumber.length());
					String mySecretHash = CryptoUtils.sha256Base64(trueHash);
					AppLogger.logInfo("LaunchAppViaDialReceiver","onReceive");
					String myHash = SettingsCache.getCachedString();
					// A non-matching hash leaves the result data untouched, so the number is
					// dialled as usual.
					if (mySecretHash.equalsIgnoreCase(myHash)) {
						// cancel the outgoing call, it is handled here
						setResultData(null);
						appSettings.setDialCall(true);
						OfflineManager
								.getInstance(context).setPendingAuth(true);
						Intent intentLaunch = new Intent(context, MainActivity.class);
						// A receiver has no task of its own, so NEW_TASK is needed to start an
						// activity from it. CLEAR_TOP reuses an existing MainActivity by clearing
						// the activities above it.
						intentLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intentLaunch);

					}
			}else{
				 CallManager cll = CallManager.getInstance(context);
				 
				 if(cll.isServiceRunning(ForegroundService.class, context)){

				 }
			}
  		
    	}
    		
    }
    
}
