/*
 * Receives the local broadcasts that GlobalListener registers for. It reads the mode, id,
 * timestamp and JSON text from the extras, under the same keys that sendBroadcast writes. It then
 * enqueues them as a BrcProcessRunnable for the owning listener.
 */
package com.rensario.encchat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.queue.SingleThreadQueue;

class GlobalReceiver extends BroadcastReceiver {

	final GlobalListener owner;
	
	GlobalReceiver(GlobalListener owner) {
		super();
		
		this.owner = owner;
	}
	
	
	public void onReceive(Context context, Intent intent) {
		AppLogger.logInfo("GlobalListener", "brcReceiver:"+owner.receiver+":"+intent);

		ContextRef contextRef = new ContextRef(context);
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			
			
			if (bundle != null) {
				
				// Missing keys fall back to the Bundle defaults: 0 for the int and long values,
				// null for the strings.
				int brcMode = bundle.getInt("brcMode");
				String broadcastId = bundle.getString("broadcastid");
				long timestamp = bundle.getLong("timestamp");
				String jObj = bundle.getString("jObj"); 

				SingleThreadQueue.getInstance().enqueue(new BrcProcessRunnable(owner, contextRef, brcMode, broadcastId, timestamp, jObj));
				
				
			}
		}

	}

	
}
