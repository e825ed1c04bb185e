/*
 * Holds a private tag, set at class load to its simple name.
 */
package com.rensario.encchat.app;

public class LogTag {
	private static final String TAG;

	static {
		TAG = LogTag.class.getSimpleName();
	}

}
