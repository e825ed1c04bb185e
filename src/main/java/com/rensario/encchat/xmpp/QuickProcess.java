/*
 * Starts a one-at-a-time resend of pending messages. A static flag blocks overlapping runs, a
 * QuickProcessCallback finds what is pending, and a QuickProcessRunner logs in and hands its
 * connection to that callback.
 */
package com.rensario.encchat.xmpp;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.chat.ResendPendingMsgProcessor;

import java.util.concurrent.atomic.AtomicBoolean;

public class QuickProcess {

	private ContextRef contextProvider;
	public static volatile AtomicBoolean processing = new AtomicBoolean(false);
	private static final String TAG = "XmppQuickProcess";
	public QuickProcess(Context context) {
		contextProvider = new ContextRef(context);

	}
	/**
	 * Kept so that the callback can close this runner's connection when resending completes.
	 */
	XmppQuickLogin currentProcess = null;
	
	public void onDone(){

	}

	public void start() {
		// The flag is cleared here only when there is no context or nothing is pending. Otherwise
		// it stays set until QuickProcessCallback.onComplete() resets it.
		if(!processing.compareAndSet(false, true)){
			AppLogger.logInfo(TAG,"IsProcessing => Exit");
			return;
		}else{
			AppLogger.logInfo(TAG,"Not IsProcessing => Continue");
		}
		
		Context context = contextProvider.getContext();
		if(context != null){
			ResendPendingMsgProcessor callback = new QuickProcessCallback(this,context);
			callback.refreshPending();
			if(callback.hasPending()){
					currentProcess = new QuickProcessRunner(this,context,callback);
					currentProcess.startLogin(context);
			}else{
				processing.set(false);
			}
		}else{
			processing.set(false);
		}
	}
	
	
}
