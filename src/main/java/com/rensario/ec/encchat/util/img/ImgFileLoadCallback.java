/*
 * Load callback for the decrypted temp image in the zoom viewer. Success hands the bitmap to
 * showBitmap with the load thread's loading screen. An error starts a new thread that runs
 * ImgFileRetryRunnable.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.util.ImageItem;

class ImgFileLoadCallback extends ImageItem {

    final ImgViewLoadThread loadThread;

    ImgFileLoadCallback(ImgViewLoadThread loadThread, String filePath, String fileName) {
        super(filePath, fileName);
        this.loadThread = loadThread;
    }

    @Override
    public void onError(int errId, String errMessage) {
        (new Thread(new ImgFileRetryRunnable(this, errId, errMessage))).start();
    }

    @Override
    public void onBitmapReady() {
        loadThread.zoom.showBitmap(loadThread.screen, getBitmap());
    }
}
