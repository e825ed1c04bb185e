/*
 * Retry step after a zoom-image load has failed. It makes sure the current system file name ends
 * in ".JPG", logs the error, and looks the file up by that name through DbFacade. It then either
 * restarts an async load or calls holdAndLoad with the record it found. The name is written back
 * into sysFileNames at currentIndex, so later loads use the changed name.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.util.AppLogger;

class ImgFileRetryRunnable implements Runnable {

    final ImgFileLoadCallback callback;
    final int errorCode;
    final String errorMessage;

    ImgFileRetryRunnable(ImgFileLoadCallback callback, int errorCode, String errorMessage) {
        this.callback = callback;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // The check is case-sensitive, so a lower-case ending still gets ".JPG" added: "a.jpg"
        // becomes "a.jpg.JPG".
        if (callback.loadThread.zoom.sysFileNames[callback.loadThread.zoom.currentIndex].endsWith(".JPG") == false) {
            callback.loadThread.zoom.sysFileNames[callback.loadThread.zoom.currentIndex] += ".JPG";
        }
        AppLogger.logInfo("ImgViewZoom", "ImageLoadCompelted_error:" + errorCode + ":" + errorMessage + ":" + callback.loadThread.zoom.sysFileNames[callback.loadThread.zoom.currentIndex]);
        MediaItem jzFileObj = DbFacade.getFileBySystemName(callback.loadThread.zoom, callback.loadThread.zoom.sysFileNames[callback.loadThread.zoom.currentIndex]);
        AppLogger.logInfo("ImgViewZoom", "ImageLoadCompelted_error:jzFileObj:" + jzFileObj);
        if (jzFileObj == null) {
            callback.loadThread.zoom.loadImageAsync(callback.loadThread.screen, jzFileObj);
        } else {
            callback.loadThread.zoom.holdAndLoad(jzFileObj, callback.loadThread.screen);
        }
    }
}
