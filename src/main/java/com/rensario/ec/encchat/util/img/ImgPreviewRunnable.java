/*
 * Posted to the UI thread by ImgResultThread. It builds the preview dialog over the owner's
 * decoded bitmap using the platform no-title-bar theme, wires cancel to ImgPreviewCancelListener
 * and shows the dialog.
 */
package com.rensario.ec.encchat.util.img;

import com.rensario.encchat.ui.screen.ConfirmImageDialog;

class ImgPreviewRunnable implements Runnable {

    final ImgResultThread thread;

    ImgPreviewRunnable(ImgResultThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        ConfirmImageDialog cid = new ImgPreviewDialog(this, thread.activity, thread.owner.bitmap, android.R.style.Theme_NoTitleBar);
        cid.setOnCancelListener(new ImgPreviewCancelListener(this));
        cid.show();
    }
}
