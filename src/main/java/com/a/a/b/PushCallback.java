/*
 * Callback contract: progress reports with an int value, then a finish signal.
 */
package com.a.a.b;

public interface PushCallback {


	void onProgress(int oK);
	void onFinish();
	
	
	
	
	

}
