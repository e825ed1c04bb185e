package com.rensario.encchat.app.connection;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one at a time, in submission order, on a single background thread. The tag argument
 * is ignored.
 */
public class TaskExecutor {
	private ExecutorService executor;
		
	public TaskExecutor() {
		executor = Executors.newSingleThreadExecutor();
	}
		
	public void execute(Runnable runnable, Object tag) {
		executor.execute(runnable);
	}	
	
}
