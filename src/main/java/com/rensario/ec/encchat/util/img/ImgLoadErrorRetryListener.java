/*
 * Retry button of the dialog built by ImgLoadErrorDialogRunnable; it starts the zoom activity's
 * load again through startLoading.
 */
package com.rensario.ec.encchat.util.img;

import android.content.DialogInterface;

class ImgLoadErrorRetryListener implements DialogInterface.OnClickListener {

    final ImgLoadErrorDialogRunnable runnable;

    ImgLoadErrorRetryListener(ImgLoadErrorDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.zoom.startLoading();
    }
}
