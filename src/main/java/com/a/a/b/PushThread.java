package com.a.a.b;

import com.drasarex.sdk.log.Logger;
import com.drasarex.sdk.log.MemoryLogStore;
import com.a.a.c.a.LogStore;

/**
 * Pushes batch after batch, stopping after five failures or once the running flag is cleared.
 */
class PushThread extends Thread {

	final LogPusher pusher;
	private LogStore callback;
	private static final int MAX_RETRY = 5;

	public PushThread(LogPusher pusher, LogStore callback) {
		this.pusher = pusher;
		this.callback = callback;
	}

	public void run() {
		// Resets the flag so an earlier stop does not block this run.
		pusher.resumePushing();
		pusher.httpSender = new HttpSender();	
		double factor = (double)(100 - pusher.reducePercent)/ 100.0;
		int totalLine = pusher.maxLogNum;
		MemoryLogStore logs = callback.readLogs(totalLine);
		// Never reset on success, so five failures in total across all batches of one run end it.
		int retry = 0;

		// push all available log file
		while(!callback.isEmpty() && pusher.running.get()){

			boolean pushSuccess = false;

			while(!pushSuccess && totalLine > 0 && pusher.running.get()){

				// An empty batch ends the thread. The lines read for it, none of which parsed into an
				// entry, are deleted first, so they do not head the store's next batch again.
				if(logs.size() == 0) {
					callback.deleteLines(logs.getLineCount());
					return;
				}

				pushSuccess = pusher.httpSender.isPushSuccess(pusher.settings.getServer(), pusher.buildLogJson(logs));
				if(!pushSuccess) {
					retry ++;
					// The failed batch is not deleted, so its lines stay in the store.
					if(retry == MAX_RETRY){
						Logger.debug("Reduce " + MAX_RETRY + " times still failed, stop push log");
						pusher.stopPushing();
						retry = 0;
						break;
					} else {
						// push failed, reduce log num and retry again
						int index = (int)(totalLine * factor);
						logs.dropLast(logs.size() - (int)(logs.size() * factor));
						totalLine = index;
					}
				}
			}

			// After a stop pushSuccess is false, so the outer loop exits here.
			if(pushSuccess && totalLine > 0){
				// delete the lines read for the pushed entries, unparsed ones included
				callback.deleteLines(logs.getLineCount());

				// read the next batch and sleep before the next round
				totalLine = pusher.maxLogNum;
				logs = callback.readLogs(pusher.maxLogNum);	
				try {
					Logger.debug("Sleep in: " + pusher.settings.getSleepTime());
					Thread.sleep(pusher.settings.getSleepTime());
				} catch (InterruptedException e) {
				}
			} else {
				break;
			}


		}
	}
}
