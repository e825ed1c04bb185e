/*
 * When run, saves the bitmap as the group photo through DataAccessUtil and, only if that returns
 * true, queues an upload.
 */
package com.rensario.encchat.util;

import android.app.Activity;
import android.graphics.Bitmap;

class BitmapUploadTask implements Runnable{
    final Activity activity;
    final Bitmap bitmap;
    final String groupId;
    final ImageProcessor processor;

    BitmapUploadTask(ImageProcessor processor, Bitmap bitmap, Activity activity, String s){
        super();
        this.processor=processor;
        this.bitmap=bitmap;
        this.activity=activity;
        groupId=s;
    }
    public void run(){
		if(DataAccessUtil.getInstance().updateGroupPhoto(bitmap)){
			// The upload is built with type 3 and a room ImageItem, then handed to the shared
			// ImageUploadQueue; a false save queues nothing.
			ImageUploader uploader = new ImageUploadCallback(this,activity, 3);
			uploader.setImage(new ImageItem(ImageItem.roomImage()));
			ImageUploadQueue.getInstance().submit(uploader);
		}
    }
}
