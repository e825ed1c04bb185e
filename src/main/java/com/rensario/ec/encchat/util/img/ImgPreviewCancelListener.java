/*
 * When the preview dialog is cancelled, for example with back, it reports "Cancel Sending" to the
 * ImageUtil owner, just as the dialog's cancel button does.
 */
package com.rensario.ec.encchat.util.img;

import android.content.DialogInterface;

class ImgPreviewCancelListener implements DialogInterface.OnCancelListener {

    final ImgPreviewRunnable runnable;

    ImgPreviewCancelListener(ImgPreviewRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        runnable.thread.owner.onFailed("Cancel Sending");
    }
}
