/*
 * OK button of the retry-capable error dialog: it finishes the zoom activity, closing the viewer
 * instead of loading again.
 */
package com.rensario.ec.encchat.util.img;

import android.content.DialogInterface;

class ImgLoadErrorExitListener implements DialogInterface.OnClickListener {

    final ImgLoadErrorDialogRunnable runnable;

    ImgLoadErrorExitListener(ImgLoadErrorDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.zoom.finish();
    }
}
