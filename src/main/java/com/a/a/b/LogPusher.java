/*
 * Holds the shared state for pushing stored logs: the batch size and failure-reduction percent
 * read from the Logger config at construction, device and app details, and a running flag that
 * push threads check. It builds each request body from a MemoryLogStore and starts push threads
 * either directly or after DelayedPush's wait.
 */
package com.a.a.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.concurrent.atomic.AtomicBoolean;

import com.a.a.a.Default;
import com.drasarex.sdk.log.LogConfig;
import com.drasarex.sdk.log.Logger;
import com.drasarex.sdk.log.MemoryLogStore;
import com.a.a.c.a.LogStore;

public class LogPusher{

	LogConfig settings;
	int maxLogNum;
	int reducePercent;
	HttpSender httpSender;
	/**
	 * Starts true, stopPushing clears it, and resumePushing sets it again at the start of each
	 * push thread.
	 */
	AtomicBoolean running;

	public LogPusher(Context context, String src){
		settings = Logger.getInstance().getConfig();
		maxLogNum = settings.getLogNum();
		reducePercent = settings.getReduceWhenFailed();
		this.src = src;
		running = new AtomicBoolean(true);
		try {
			// If the package lookup fails, appVersion falls back to the empty string.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = Default.EMPTY;
		}
	}


	private String src;
	private final String model = Build.MODEL;
	private final String osVersion  = Build.VERSION.RELEASE;
	private String appVersion;

	String buildLogJson(MemoryLogStore logs) {

		// The config's src goes in the source slot and this pusher's src in the scene slot; the
		// format is "json" and both extras are empty.
		LogRequest request = new LogRequest(
				settings.getSrc(), 
				model, 
				osVersion, 
				appVersion, 
				String.valueOf(System.currentTimeMillis()), 
				src, 
				"json",
				"",
				"", 
				logs.getLogs());
		// The constructor takes no session id, so it is copied from the store here.
		request.setSessionId(logs.getSessionId());

		String logJson = request.toJson();
		Logger.debug("Log submitted: " + logJson);

		return logJson;
	}

	public final void pushLogDelayed(final LogStore callback) {		
		new Thread(new DelayedPush(this, callback) ).start();
	}

	public void stopPushing() {
		running.set(false);
		Logger.debug("Flag stop push log");
	}

	public final void startPushThread(final LogStore callback){
		// Checked at call time, so while logging is disabled no thread starts and the store is
		// left untouched.
		if(Logger.getInstance().getConfig().isEnabled()){
			new PushThread(this, callback).start();
		}
	}

	public void resumePushing() {
		running.set(true);
		Logger.debug("Flag stop push log");
	}

}
