/*
 * Entry point for GCM push registration. register checks two config values and then hands the work
 * to a GcmRegisterThread, which calls back into registerWithGcm and reads context.
 * getRegistrationId runs the same retry loop on the caller's thread. The retry budget lives in the
 * retryCount field, so it is shared by every call on one instance.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.os.AsyncTask;

import com.drasarex.sdk.log.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;

import java.io.IOException;

public class GcmRegistration {

	public final static String TAG = "GCMRegistration";
	final Context context;
	private int retryCount = 5;
	private AsyncTask<Void, Void, Void> registerTask;

	public GcmRegistration(Context context) {
		this.context = context;
	}	
	
	/**
	 * Registers the application with GCM servers.
	 */
	final String registerWithGcm(GoogleCloudMessaging gcm) {
		// Makes up to retryCount attempts. A null or empty id sleeps 3 s and counts as one
		// attempt, and an IOException stops the loop at once. The result is the first non-empty
		// id, else the last value seen, which starts as the empty string.
		String regId = "";
		try {			
			while (retryCount != 0) {
				regId = gcm.register("YOUR_GCM_SENDER_ID");							
				if(regId!=null && regId.isEmpty()==false) {
					return regId;
				} else {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						AppLogger.logError(TAG, e.getMessage());
					}					
				}
				retryCount = retryCount - 1;	
			}
		} catch (IOException e) {
			AppLogger.logError(TAG, e.getMessage());
			Logger.getInstance().logInfo(TAG, "GCM_TOKEN_REGISTERED", "Failed, cannot get PUSH_ID", "MASKINGID", AppSettings.getActivationKey() );				
		}
		return regId;
	}	

	/**
	 * Throws NullPointerException with a localised message naming the setting; name is used only
	 * in that message.
	 */
	private void checkConfigValue(Object value, String name) {
		if (value == null) {
			throw new NullPointerException(context.getString(R.string.error_config, name));
		}
	}
	
	private void startRegisterThread() {
		new GcmRegisterThread(this).start();
	}	
	
    public void reset() {}	
    	
	/**
	 * Cancels any pending registration task.
	 */
	public void cancelRegistration() {
		if (registerTask != null) {
			registerTask.cancel(true);
		}
	}		
	
	/**
	 * Registers the application with the service.
	 * <p>
	 * Call this method to register the device for push notifications.
	 */
	public void register() {	
		Logger.getInstance().logError(TAG, "GCM_TOKEN_REGISTERED", "Begin", "MASKINGID", AppSettings.getActivationKey() );		
		checkConfigValue(Validator.LOG_TAG, "SERVER_URL");
		checkConfigValue("YOUR_GCM_SENDER_ID", "SENDER_ID");
		startRegisterThread();	
	}
    
	/**
	 * Blocks the calling thread through the same retry loop; without Play services it returns the
	 * empty string at once.
	 */
	public String getRegistrationId() {
		String regId = "";
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			regId = registerWithGcm(gcm);
		}
		return regId;
	}    	  
}
