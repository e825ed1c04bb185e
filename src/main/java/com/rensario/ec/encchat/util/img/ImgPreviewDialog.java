/*
 * Confirm dialog that shows the picked or captured bitmap before it is sent. Send closes the
 * dialog and passes the thread's stored request data to handleCloseCamera. Cancel closes the
 * dialog and reports "Cancel Sending" through onFailed. After either button, the owner's bitmap is
 * recycled and set to null, and then releaseBitmap is called.
 */
package com.rensario.ec.encchat.util.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.ConfirmImageDialog;

class ImgPreviewDialog extends ConfirmImageDialog {

    final ImgPreviewRunnable runnable;

    ImgPreviewDialog(ImgPreviewRunnable runnable, Context context, Bitmap bitmap, int theme) {
        super(context, bitmap, theme);
        this.runnable = runnable;
    }

    @Override
    public void onClick(View src) {
        // Only these two button ids get dismiss and a result call.
        if (src.getId() == R.id.btn_cfm_send) {
            dismiss();
            runnable.thread.owner.handleCloseCamera(runnable.thread.activity, runnable.thread.requestCode, runnable.thread.resultCode, runnable.thread.resultIntent, runnable.thread.path);
        } else if (src.getId() == R.id.btn_cfm_cancel) {
            dismiss();
            runnable.thread.owner.onFailed("Cancel Sending");
        }
        // Runs for any clicked view, and on send it runs after handleCloseCamera. owner.bitmap
        // must therefore not be used once that call returns.
        if (runnable.thread.owner.bitmap != null) {
            runnable.thread.owner.bitmap.recycle();
            runnable.thread.owner.bitmap = null;
        }
        releaseBitmap();
    }
}
