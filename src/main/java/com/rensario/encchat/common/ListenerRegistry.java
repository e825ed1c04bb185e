package com.rensario.encchat.common;

import android.content.Context;

import com.path.android.jobqueue.Job;
import com.rensario.encchat.app.KryptoApplication;

import enc.dallas.kryptonemail.mailtask.SendMailJob;

public class ListenerRegistry {

	
	
	
	public static void queueSendMailJob(Context appContext) {
		// Both methods do nothing while the application instance is null.
		if(KryptoApplication.getInstance() != null) {
			SendMailJob mailJob = new SendMailJob(appContext);
			KryptoApplication.getInstance().getJobManager().addJobInBackground(mailJob);
		}
	}
	
	public static void queueJob(Job job) {
		if(KryptoApplication.getInstance() != null) {
			// The job is passed on unchanged, in the same way as the mail job above.
			KryptoApplication.getInstance().getJobManager().addJobInBackground(job);
		}
	}
	
	
}
