/*
 * Two shared executors run background tasks: a pool of five threads, and a single thread that runs
 * tasks one at a time in submission order. A failure to submit is logged through AppLogger and is
 * not rethrown.
 */
package com.rensario.encchat.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
	private static ExecutorService threadPool = Executors.newFixedThreadPool(5);
	private static ExecutorService serialExecutor = Executors.newSingleThreadExecutor();;

	public static void submitToPool(Runnable runnable) {
		try {
			// submit captures the runnable's own exceptions in the discarded Future, so only
			// errors raised while submitting reach the catch.
			threadPool.submit(runnable);
		} catch (Exception e) {
			AppLogger.logException(
					BackgroundExecutor.class.getSimpleName(), e);
		}
	}
	
	public static void submitSerial(final Runnable runnable){
		try {
			serialExecutor.submit(runnable);
		} catch (Exception e) {
			AppLogger.logException(
					BackgroundExecutor.class.getSimpleName(), e);
		}
	}
}
