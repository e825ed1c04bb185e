package com.rensario.encchat.chat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.TransferCallback;

/**
 * Forwards only progress to MediaUploader. Start and finish are just logged, and the path argument
 * is ignored.
 */
class FileUploadListener implements TransferCallback {
	final MediaUploader uploader;
	
	FileUploadListener(MediaUploader uploader) {
		this.uploader = uploader;
	}
	@Override
	public void onStart(String path) {
		AppLogger.logInfo("FileUploadProcessor", "processBegin");
	}

	@Override
	public void onProgress(String path, int newPosition, int maximumPosition) {		
		AppLogger.logInfo("FileUploadProcessor", "ProcessUpdate:"+newPosition+":"+maximumPosition);	
		uploader.onProgress(newPosition, maximumPosition);
	}

	@Override
	public void onFinish(String path) {
		AppLogger.logInfo("FileUploadProcessor", "ProcessEnd");
	}	
}
