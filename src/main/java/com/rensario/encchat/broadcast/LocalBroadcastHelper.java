package com.rensario.encchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.rensario.encchat.util.AppLogger;

/**
 * Helper class to manage broadcasts
 *
 */
public class LocalBroadcastHelper {

	private final String TAG="LocalBroadcastHelper";
	
	private static LocalBroadcastHelper instance;

	
	
	
	public LocalBroadcastHelper() {
		
	}
	
	
	/**
	 * The instance is created lazily on first call; the public constructor still allows separate
	 * instances.
	 */
	public static LocalBroadcastHelper getInstance() {
		if(instance == null) {
			synchronized(LocalBroadcastHelper.class) {
				if(instance == null) {
					instance = new LocalBroadcastHelper();
				}
			}
		}
		
		return instance;
	}
	
	

	/**
	 * Helper method for unregistering the receiver
	 * 
	 */
	public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		
		LocalBroadcastManager localBroadcast =LocalBroadcastManager.getInstance(context);

		localBroadcast.unregisterReceiver(receiver);

    }
	
	
	/**
	 * Helper method for registering the receiver for the action and the optional process action
	 * 
	 */
	public void registerReceiver(Context context, BroadcastReceiver receiver, String action, String process) {

        IntentFilter filter = new IntentFilter(action);
        
        // the process action is optional
        if(process!=null) {
		filter.addAction(process);
		}
        
        LocalBroadcastManager localBroadcast =LocalBroadcastManager.getInstance(context);

        localBroadcast.registerReceiver(receiver, filter);

        
	}
	
	
	
	
	/**
	 * Helper method for sending a local broadcast with an optional bundle
	 */
	public void sendBroadcast(Context context, String mIntentAction, Bundle intentBundle) {
		// Each call builds its own intent: callers on other threads (a transfer's reports, the
		// chat service) send at the same time.
		Intent lastIntent = new Intent(mIntentAction);

		if (intentBundle != null) {
			lastIntent.putExtras(intentBundle);
		}
		

		try {
			LocalBroadcastManager localBroadcast =LocalBroadcastManager.getInstance(context);

			// sendBroadcast returns at once; the receivers run later on the main thread, unlike
			// sendBroadcastSync.
			localBroadcast.sendBroadcast(lastIntent);
			
			
			// This line is reached only after a successful send; on an exception the exception is
			// logged instead.
			AppLogger.logInfo(TAG, "[Broadcast] from: "+context.toString()+": "+lastIntent.toString()+
			(intentBundle != null ? " Bundle: "+intentBundle.toString() : ""));

		} catch (Exception e) {
			AppLogger.logException(TAG, e);

		}
	}


	
	
}
