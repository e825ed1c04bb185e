/*
 * When run, loads the photo described by its ImageItem through the shared DataAccessUtil, using
 * the stored context, on whatever thread executes it.
 */
package com.rensario.encchat.util;

import android.content.Context;

class ContextImageJob implements Runnable{
    final ImageItem item;
    final ImageProcessor processor;
    final Context context;

    ContextImageJob(ImageProcessor processor, Context context, ImageItem item){
        super();
        this.processor=processor;
        this.context=context;
        this.item=item;
    }
    public void run(){
		DataAccessUtil.getInstance().loadPhoto(context,item);
    }
}
