/*
 * Starts the upload, then holds the running thread for a further 500 ms.
 */
package com.rensario.encchat.util;

class DelayedRunner implements Runnable{
    final ImageUploader uploader;

    DelayedRunner(ImageUploader uploader){
        super();
        this.uploader=uploader;
    }

    public void run(){
        uploader.startUpload();

        try{
            // Any exception during the sleep, including interruption, is swallowed.
            Thread.currentThread().sleep(500L);
        }catch(Exception e){}
    }
}
