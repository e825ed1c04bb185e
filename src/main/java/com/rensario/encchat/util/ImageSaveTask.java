/*
 * When run, asks the shared DataAccessUtil to load a scaled photo for its ImageItem.
 */
package com.rensario.encchat.util;

class ImageSaveTask implements Runnable{
    final ImageItem item;
    final ImageProcessor processor;

    ImageSaveTask(ImageProcessor processor, ImageItem item){
        super();
        this.processor=processor;
        this.item=item;
    }
    public void run(){
		DataAccessUtil.getInstance().loadScaledPhoto(item);
    }
}
