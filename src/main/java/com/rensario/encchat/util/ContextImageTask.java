/*
 * When run, calls DataAccessUtil's loadPhoto with the stored context and ImageItem; the thread is
 * whichever one executes this Runnable.
 */
package com.rensario.encchat.util;

import android.content.Context;

class ContextImageTask implements Runnable{
    final ImageItem item;
    final ImageProcessor processor;
    final Context context;

    ContextImageTask(ImageProcessor processor, Context context, ImageItem item){
        super();
        this.processor=processor;
        this.context=context;
        this.item=item;
    }
    public void run(){
		DataAccessUtil.getInstance().loadPhoto(context,item);
    }
}
