/*
 * Loading screen for the zoom viewer whose onCancelled finishes the viewer activity, so cancelling
 * the load also closes the viewer.
 */
package com.rensario.ec.encchat.util.img;

import android.content.Context;

import com.rensario.encchat.ui.screen.LoadingScreen;

class ImgViewZoomBackHandler extends LoadingScreen {

    final ImgViewZoom zoom;

    ImgViewZoomBackHandler(ImgViewZoom zoom, Context context) {
        super(context);
        this.zoom = zoom;
    }

    @Override
    public void onCancelled() {
        zoom.finish();
    }
}
