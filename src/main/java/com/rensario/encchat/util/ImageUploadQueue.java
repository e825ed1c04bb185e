/*
 * A lazily created shared instance that runs each submitted uploader on a thread pool.
 */
package com.rensario.encchat.util;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageUploadQueue{
	private static ImageUploadQueue instance;
	
	private Thread worker;
	private ThreadPoolExecutor executor;
	private ArrayList<ImageUploader> pending;
	private BlockingQueue<Runnable> queue;
	
	public static ImageUploadQueue getInstance(){
        if (instance == null){
        	instance = new ImageUploadQueue();
        }
        return instance;
    }
	
	public void submit(ImageUploader uploader){
		if(this.queue == null){
			// SynchronousQueue stores no tasks, so each submit needs a free or new thread.
			this.queue=new SynchronousQueue<Runnable>();
		}
		
		if(executor == null){
			// The pool keeps 1 core thread and at most 10 threads; extra threads end after 300
			// idle seconds. An eleventh concurrent upload is rejected, and the catch logs it and
			// stores the error text as the uploader's description.
			executor = new ThreadPoolExecutor(1, 10, 300L, TimeUnit.SECONDS, this.queue);			
		}
	
		try{
			executor.execute(uploader.asRunnable());
		}
		catch(Exception e){
			AppLogger.logError("ImageUploadUtil", "addImageToUpload:e:"+e);
			uploader.setDescription(""+e);
		}
	}

}
