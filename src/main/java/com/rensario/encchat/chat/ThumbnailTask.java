/*
 * Runnable run by ImageProcessor.generateThumbnail on its own thread. It maps the path to the
 * stored file name through DbFacade and starts the owner's thumbnail load with that name.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;

class ThumbnailTask implements Runnable {

	final ImageProcessor owner;
	final Context context;
	final String path;
	
	ThumbnailTask(ImageProcessor owner, Context context, String path) {
		this.owner = owner;
		this.context = context;
		this.path = path;
	}
	
	@Override
	public void run() {	
		String storedPath = DbFacade.getSystemFileName(context, path);			
		// With no stored mapping, the given path is loaded as is.
		if(storedPath==null) {
			storedPath = path;
		}
		AppLogger.logError("ImageProcessor", "processThumbnail:"+path+":"+storedPath);
		owner.loadThumbnailAsync(context, storedPath);
	}
}
