/*
 * OK button of the dialog from ImgLoadErrorRunnable; it reaches the zoom activity through the
 * runnable's callback and finishes it.
 */
package com.rensario.ec.encchat.util.img;

import android.content.DialogInterface;

class ImgLoadErrorFinishListener implements DialogInterface.OnClickListener {

    final ImgLoadErrorRunnable runnable;

    ImgLoadErrorFinishListener(ImgLoadErrorRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        runnable.callback.zoom.finish();
    }
}
