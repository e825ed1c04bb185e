/*
 * Closes the loading screen and shows the zoom viewer's load-error dialog. That dialog offers OK,
 * which finishes the activity, and retry, which calls startLoading again. Any exception while
 * building or showing it is logged rather than thrown.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.util.AppLogger;

class ImgLoadErrorDialogRunnable implements Runnable {

    final ImgViewZoom zoom;
    final LoadingScreen screen;

    ImgLoadErrorDialogRunnable(ImgViewZoom zoom, LoadingScreen screen) {
        this.zoom = zoom;
        this.screen = screen;
    }

    @Override
    public void run() {
        try {

            screen.dismissDialog();
            StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_ERROR, zoom);
            // Not cancelable, so back or a touch outside can't close it and the two buttons are
            // the only exits.
            builder.setCancelable(false).setMessage(R.string.imgViewError).
                    setPositiveButton(R.string.dialog_ok, new ImgLoadErrorExitListener(this));
            builder.setNegativeButton(R.string.retry, new ImgLoadErrorRetryListener(this));
            builder.show();

        } catch (Exception e2) {
            AppLogger.logError("ImgViewZoom", "ImageLoadCompelted_error:" + "e:" + e2);
        }
    }
}
