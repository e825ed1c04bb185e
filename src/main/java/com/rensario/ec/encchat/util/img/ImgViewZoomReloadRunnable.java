package com.rensario.ec.encchat.util.img;

/**
 * Calls handleGestureEnd with both arguments null, as the loaders do after setting an image.
 */
class ImgViewZoomReloadRunnable implements Runnable {

    final ImgViewZoom zoom;

    ImgViewZoomReloadRunnable(ImgViewZoom zoom) {
        this.zoom = zoom;
    }

    @Override
    public void run() {
        zoom.handleGestureEnd(null, null);
    }
}
