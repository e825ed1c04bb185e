/*
 * Background push registration. When Google Play services is available, it gets a GCM registration
 * id through the owning GcmRegistration, and only when that id differs from the one in
 * AppPreferences does it save it and send it to the server with the country code. Everything runs
 * on this thread, so the blocking register and upload calls stay off the caller's thread.
 */
package com.rensario.encchat.chat;

import com.drasarex.sdk.log.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.settings.AppSettings;

/**
 * Registration thread
 * 
 */
class GcmRegisterThread extends Thread {

	final GcmRegistration registrar;

	GcmRegisterThread(GcmRegistration registrar) {
		this.registrar = registrar;
	}

	@Override
	public void run() {
		Logger.getInstance().logError(GcmRegistration.TAG, "GCM_REGISTER", "Enter", "MASKINGID", AppSettings.getActivationKey() );		
		// Without Play services nothing runs, not even the Exit log.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(registrar.context) == ConnectionResult.SUCCESS) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(registrar.context);			
			AppPreferences pref = AppPreferences.initInstance(registrar.context);
			com.rensario.encchat.model2.GcmRegistration regData = pref.getGoogleCloudMessage();			
			
			// Blocks through the owner's retry loop; an empty or null id comes back when none was
			// obtained.
			String regId  = registrar.registerWithGcm(gcm);
			
			Logger.getInstance().logError(GcmRegistration.TAG, "GCM_REGISTER", "registers the application with GCM servers== registerId "+regId, "MASKINGID", AppSettings.getActivationKey() );			
			if (regId != null && regId.isEmpty()==false) {
				// The upload is skipped when the stored id equals the new one. The id is saved
				// before the upload, so a later run that gets the same id also skips it, whatever
				// this upload returned.
				if (regData == null || (regData != null && regData.getGcmId().equals(regId) == false)) {
					Logger.getInstance().logError(GcmRegistration.TAG, "GCM_REGISTER", "process to update token to server", "MASKINGID", AppSettings.getActivationKey() );		
					pref.setGoogleCloudMessage(new com.rensario.encchat.model2.GcmRegistration(regId, System.currentTimeMillis()));
					Logger.getInstance().logError(GcmRegistration.TAG, "GCM_TOKEN_UPLOADED", "Begin", "MASKINGID", AppSettings.getActivationKey() );	
					boolean ok = com.rensario.encchat.app.GcmRegistration.registerDevice(registrar.context, regId, pref.getCountryCode());			
					if(ok==true) { Logger.getInstance().logError(GcmRegistration.TAG, "GCM_TOKEN_UPLOADED", "Success", "MASKINGID", AppSettings.getActivationKey() ); }
					else  { Logger.getInstance().logInfo(GcmRegistration.TAG, "GCM_TOKEN_UPLOADED", "Failed, cannot upload PUSH_ID", "MASKINGID", AppSettings.getActivationKey() ); }
				} 
			}				
			Logger.getInstance().logError(GcmRegistration.TAG, "GCM_REGISTER", "Exit", "MASKINGID", AppSettings.getActivationKey() );							
		}		
	}

}
