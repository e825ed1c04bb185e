/*
 * Callback for a timed "hold" load of a media item in the zoom viewer. Success shows the bitmap
 * and clears zoom.holding. An error acts only once more than holdIntervalMillis have passed since
 * startTime; it then clears holding and falls back to loadImageAsync with the same MediaItem.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

class ImgMediaLoadCallback extends ImageItem {

    final ImgViewZoom zoom;
    final LoadingScreen screen;
    final long startTime;
    final MediaItem fileObj;

    ImgMediaLoadCallback(ImgViewZoom zoom, String filePath, String fileName, LoadingScreen screen, long startTime, MediaItem fileObj) {
        super(filePath, fileName);
        this.zoom = zoom;
        this.screen = screen;
        this.startTime = startTime;
        this.fileObj = fileObj;
    }

    @Override
    public void onError(int errId, String errMessage) {
        AppLogger.logInfo("ImgViewZoom", "ImageLoadCompelted_errorRRRRRRRRRRRRR");
        // Example: with holdIntervalMillis at 2000, an error 1500 ms after startTime does nothing
        // and holding stays true. An error at 2500 ms starts the fallback load.
        if (System.currentTimeMillis() - startTime > zoom.holdIntervalMillis) {
            zoom.holding = false;
            zoom.loadImageAsync(screen, fileObj);
        }
    }

    @Override
    public void onBitmapReady() {
        AppLogger.logInfo("ImgViewZoom", "ImageLoadComplete_successSSSSSSSSSSSS");
        zoom.showBitmap(screen, getBitmap());
        zoom.holding = false;
    }
}
