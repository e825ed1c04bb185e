/*
 * Runnable that sleeps ten seconds on its own thread and then asks the LogPusher to start a push
 * thread for the given store.
 */
package com.a.a.b;

import com.a.a.a.Default;
import com.a.a.c.a.LogStore;

class DelayedPush implements Runnable {

	final LogPusher pusher;
	final LogStore callback;
	
	DelayedPush(LogPusher pusher, LogStore callback) {
		this.pusher = pusher;
		this.callback = callback;
	}

	@Override
	public void run() {
		// wait for delay mills
		try {
			// An interrupt only cuts the wait short, and the push still starts.
			Thread.sleep(Default.DELAY_MS);
		} catch (InterruptedException e) {
		}
		pusher.startPushThread(callback);
	}

}
