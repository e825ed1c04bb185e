/*
 * Image-load callback for the zoom viewer, built as a copy of an existing ImageItem. It moves both
 * outcomes onto the UI thread: errors run ImgLoadErrorRunnable and success runs
 * ImgLoadSuccessRunnable, and each reads zoom and screen from this object.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.util.ImageItem;

class ImgLoadCallback extends ImageItem {

    final ImgViewZoom zoom;
    final LoadingScreen screen;

    ImgLoadCallback(ImgViewZoom zoom, ImageItem source, LoadingScreen screen) {
        super(source);
        this.zoom = zoom;
        this.screen = screen;
    }

    @Override
    public void onError(int errId, String errMessage) {
        zoom.runOnUiThread(new ImgLoadErrorRunnable(this));
    }

    @Override
    public void onBitmapReady() {
        zoom.runOnUiThread(new ImgLoadSuccessRunnable(this));
    }
}
