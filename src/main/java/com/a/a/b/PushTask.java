package com.a.a.b;

import android.os.AsyncTask;

import com.drasarex.sdk.log.Logger;
import com.drasarex.sdk.log.MemoryLogStore;
import com.a.a.c.a.LogStore;

@Deprecated
class PushTask extends AsyncTask<Void, Void, Void> {

	final LogPusher pusher;
	private LogStore callback;
	
	protected PushTask(LogPusher pusher, LogStore callback) {
		this.pusher = pusher;
		this.callback = callback;
	}


	@Override
	protected Void doInBackground(Void... params) {

		pusher.httpSender  = new HttpSender();

		// Fraction kept after a failure, e.g. reducePercent 20 gives 0.8, so 100 lines shrink to
		// 80, then 64.
		double factor = (double)(100 - pusher.reducePercent)/ 100.0;
		int totalLine = pusher.maxLogNum;
		MemoryLogStore logs = callback.readLogs(totalLine);
		totalLine = logs.getLogs().size();

		// push all available log file
		while(!callback.isEmpty()){

			boolean pushSuccess = false;

			// Ends only on success or when the batch reaches zero lines.
			while(!pushSuccess && totalLine > 0){

				pushSuccess = pusher.httpSender.isPushSuccess(pusher.settings.getServer(), pusher.buildLogJson(logs));
				if(!pushSuccess) {
					// push failed, reduce log num and retry again
					int index = Math.min((int)(totalLine * factor), totalLine - 1);
					logs.dropLast(totalLine - index);
					totalLine = index;	
				}
			}

			if(pushSuccess && totalLine > 0){
				// delete the lines read for the pushed entries, unparsed ones included
				callback.deleteLines(logs.getLineCount());

				// read the next batch and sleep before the next round
				totalLine = pusher.maxLogNum;
				logs = callback.readLogs(pusher.maxLogNum);	
				totalLine = logs.getLogs().size();
				try {
					Logger.debug("Sleep in: " + pusher.settings.getSleepTime());
					Thread.sleep(pusher.settings.getSleepTime());
				} catch (InterruptedException e) {
				}
			} else {
				// A batch in which no line parsed into an entry is deleted before the task ends, so
				// its lines do not head the store's next batch again.
				if (logs.size() == 0)
					callback.deleteLines(logs.getLineCount());
				break;
			}

		}

		return null;
	}
}
