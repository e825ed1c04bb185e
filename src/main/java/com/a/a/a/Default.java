/*
 * Shared constants: configuration key strings, a ten-second delay and a one-second unit in
 * milliseconds, and an empty-string default.
 */
package com.a.a.a;

public class Default  {
	
	public static final boolean ENABLED = true;
	public static final String LOG_PATH = "log_path";
	public static final String SERVER = "server";
	public static final String LOG_NUM = "lognum";
	public static final String REDUCE_WHEN_FAILED = "reduce_when_failed";
	public static final String MAX_LOG_NUM = "max_log_num";
	public static final String SLEEP_TIME = "sleep_time";
	/**
	 * 10 * 1000 = 10,000 ms, the time DelayedPush waits before starting a push.
	 */
	public static final int DELAY_MS = 10 * 1000;
	public static final String DEBUG_MODE = "debug_mode";

	public static final int SECOND_MS = 1 * 1000;
	public static final String SRC = "src";
	public static final String EMPTY = "";
}
