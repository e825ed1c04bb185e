package com.rensario.encchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.rensario.encchat.util.AppLogger;

import org.json.JSONObject;

/**
* A point to point inter-component/intra-process listener class built on local broadcasts.
*/
public class GlobalListener {
	public final static int BROADCAST_MODE = 100;
	

	/**
	 * Every GlobalListener registers for this single action, so one broadcast reaches every
	 * registered instance.
	 */
	private final static String ACTION="GLOBALLISTENER-6d72745c3";
	
	
	
	/**
	 * The receiver is created per instance and stays registered until unregister() is called with
	 * a non-null context.
	 */
	BroadcastReceiver receiver = new GlobalReceiver(this);

	
	public void onMessage(String contactname, JSONObject messageObj, long date) {}
	
	
	/**
	 * Registers the receiver for the global action if a context is given
	 */
	public GlobalListener(Context context) {
		
		// With a null context the receiver is never registered, and this listener receives
		// nothing.
		if (context != null) {
		IntentFilter filter = new IntentFilter(ACTION);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		}
		
		
	}


	/**
	 * convenience method to send the local broadcast
	 * 
	 * @param context
	 * @param brcMode
	 * @param broadcastId
	 * @param jObj
	 */
	public static void sendBroadcast(Context context, int brcMode, String broadcastId, JSONObject jObj) {
		
		try {
			
			AppLogger.logInfo("GlobalListener", "sendBroadcast:"+brcMode+":"+broadcastId+":"+jObj);
			
			Intent mIntent = new Intent(ACTION);

			Bundle b = new Bundle();
			b.putInt("brcMode", brcMode);
			b.putString("broadcastid", broadcastId);
			b.putLong("timestamp", System.currentTimeMillis());
			// A null jObj throws here. The exception is caught and logged below, and nothing is
			// sent.
			b.putString("jObj", jObj.toString());

			mIntent.putExtras(b);
			// sendBroadcastSync runs the matching receivers on this thread before returning.
			LocalBroadcastManager.getInstance(context).sendBroadcastSync(mIntent);

		} catch (Exception e) {
			AppLogger.logError("GlobalListener", "sendBoardcast:e:"+e);
		}
	}
	
	/**
	 * Unregisters the receiver
	 */
	public void unregister(Context context) {

		if (context != null) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
		}
	}


	
	
}
