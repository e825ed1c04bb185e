/*
 * Carries the fields of one received local broadcast into the single-thread queue. When run, it
 * logs the mode and payload, parses the payload text as JSON and branches on the mode. Any
 * exception is caught and logged, so it never leaves run.
 */
package com.rensario.encchat.broadcast;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.queue.QueueTask;

import org.json.JSONObject;

/**
 * Broadcast processing runnable
 *
 */
public class BrcProcessRunnable implements QueueTask {

	final GlobalListener owner;
	
	public BrcProcessRunnable(GlobalListener owner, ContextRef contextRef, int brcMode, String broadcastId,
			long timestamp, String jObj) {
		super();
		this.owner = owner;
		this.contextRef = contextRef;
		this.brcMode = brcMode;
		this.broadcastId = broadcastId;
		this.timestamp = timestamp;
		this.jObj = jObj;
	}

	private ContextRef contextRef;
	private int brcMode;
	private String broadcastId;
	private long timestamp;
	private String jObj; 
	
	
	
	@Override
	public void onComplete() {
		
	}



	@Override
	public void onFail() {
		
	}




	@Override
	public void run() {
		
		try {
			AppLogger.logInfo("GlobalListener", "BrcProcessQueueRunnable:run:"+brcMode+":"+jObj);

			// A null or malformed payload string throws here and goes to the catch below, so the
			// switch is skipped for that broadcast.
			JSONObject j = new JSONObject(jObj);

			switch (brcMode) {
			case GlobalListener.BROADCAST_MODE:
				break;
				
			}
			
		} catch (Exception e) {
			AppLogger.logError("GlobalListener", "queue:run:e:"+e);

		}
		
	}



	@Override
	public String getTaskId() {
		return null;
	}

	
}
