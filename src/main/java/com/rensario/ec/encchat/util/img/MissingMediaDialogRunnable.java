/*
 * If the zoom activity is still alive, it closes the loading screen and shows an error dialog with
 * the imgViewError2 message. The dialog's one button hands off to MediaDeleteClickListener.
 * Exceptions while building the dialog are logged, not rethrown.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.util.AppLogger;

class MissingMediaDialogRunnable implements Runnable {

    final ImgViewZoom zoom;
    final LoadingScreen screen;

    MissingMediaDialogRunnable(ImgViewZoom zoom, LoadingScreen screen) {
        this.zoom = zoom;
        this.screen = screen;
    }

    @Override
    public void run() {
        try {
            if (Validator.isActivityAlive(zoom)) {
                screen.dismissDialog();
                StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_ERROR, zoom);
                // Not cancelable, so back or a touch outside can't close it and OK is the only way
                // out.
                builder.setCancelable(false).setMessage(R.string.imgViewError2).setPositiveButton(R.string.dialog_ok, new MediaDeleteClickListener(this));
                builder.show();
            }
        } catch (Exception e2) {
            AppLogger.logError("ImgViewZoom", "ImageLoadCompelted_error:" + "e:" + e2);
        }
    }
}
