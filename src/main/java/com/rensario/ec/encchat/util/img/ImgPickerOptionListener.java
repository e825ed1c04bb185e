/*
 * Click handler that starts image selection with request code 704, the same code as
 * ImgGalleryOptionListener, then dismisses the dialog. Unlike that listener, it doesn't call
 * OfflineManager.setLongDelay.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class ImgPickerOptionListener implements View.OnClickListener {

    final Activity activity;
    final Dialog dialog;

    ImgPickerOptionListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ImageSelectorUtil imageSelector = new ImageSelectorUtil();
        imageSelector.selectImageSource(activity, 704);
        dialog.dismiss();
    }
}
