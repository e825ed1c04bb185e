/*
 * Callbacks for the start, progress (current of total) and finish of a transfer identified by
 * path.
 */
package com.rensario.encchat.util;

public interface TransferCallback {
	public static final int CODE_200 = 200, CODE_201 = 201;
	void onStart(String path);
	void onProgress(final String path, final int current, final int total);
	void onFinish(final String path);
}
