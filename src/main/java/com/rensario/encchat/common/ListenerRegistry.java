package com.rensario.encchat.common;

import android.content.Context;

import com.path.android.jobqueue.Job;
import com.rensario.encchat.app.KryptoApplication;

import enc.dallas.kryptonemail.mailtask.SendMailJob;

public class ListenerRegistry {

	
	
	
	public static void registerMailListener(Context appContext) {
		// Both methods do nothing while the application instance is null.
		if(KryptoApplication.getInstance() != null) {
			SendMailJob mailJob = new SendMailJob(appContext);
			KryptoApplication.getInstance().getJobManager().addJobInBackground(mailJob);
		}
	}
	
	public static void unregisterListener(Job listener) {
		if(KryptoApplication.getInstance() != null) {
			// The listener is passed on unchanged, in the same way as the mail job above.
			KryptoApplication.getInstance().getJobManager().addJobInBackground(listener);
		}
	}
	
	
}
