/*
 * UI-thread error path for ImgLoadCallback. If the zoom activity is still alive, it closes the
 * loading screen and shows an error dialog whose OK button finishes the activity.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ImgLoadErrorRunnable implements Runnable {

    final ImgLoadCallback callback;

    ImgLoadErrorRunnable(ImgLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // If the activity is no longer alive, no dialog is built and the loading screen is left as
        // it is.
        if (Validator.isActivityAlive(callback.zoom)) {
            callback.screen.dismissDialog();
            StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_ERROR, callback.zoom);
            builder.setMessage(R.string.imgViewError).setPositiveButton(R.string.dialog_ok, new ImgLoadErrorFinishListener(this));
            builder.show();
        }
    }
}
