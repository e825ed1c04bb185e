/*
 * Click handler for the camera image-source option: it calls OfflineManager.setLongDelay, starts
 * image selection on the activity with request code 703, then closes the dialog.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.rensario.encchat.app.OfflineManager;

final class ImgCameraOptionListener implements View.OnClickListener {

    final Activity activity;
    final Dialog dialog;

    ImgCameraOptionListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        OfflineManager.setLongDelay();
        ImageSelectorUtil imageSelector = new ImageSelectorUtil();
        // 703 is different from the 704 passed by the gallery and picker listeners.
        imageSelector.selectImageSource(activity, 703);
        dialog.dismiss();
    }
}
