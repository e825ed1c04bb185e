/*
 * Wraps a ThreadPoolExecutor whose SynchronousQueue holds no tasks. Each execute call either hands
 * the task to an idle thread or starts a new thread, up to 500. Threads beyond the processor count
 * stop after 2 idle seconds.
 */
package com.rensario.encchat.app.connection;

import com.rensario.encchat.util.AppLogger;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ProcessPacketExecutor {
	private ThreadPoolExecutor executor;
	private SynchronousQueue<Runnable> queue;
	private final String name = "ProcessPacketExecutor";
	private int corePoolSize;
	private int maximumPoolSize;
	private int keepAliveSeconds;
	
	public ProcessPacketExecutor() {
		corePoolSize = Runtime.getRuntime().availableProcessors();
		maximumPoolSize = 500;
		keepAliveSeconds = 2;
		initExecutor();
	}
	
	private void initExecutor() {
		queue = new SynchronousQueue<Runnable>();
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS, queue);
	}
	
	public void execute(Runnable runnable) {
		// With all 500 threads busy, the default policy throws RejectedExecutionException here and
		// the log line below is skipped.
		executor.execute(runnable);
		AppLogger.logInfo(name, "[" +name+ "] New task had been put into queue: " + runnable.toString());
	}
		
}
