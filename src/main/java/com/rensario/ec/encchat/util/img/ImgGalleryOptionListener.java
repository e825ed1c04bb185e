/*
 * Click handler for the gallery image-source option: it calls OfflineManager.setLongDelay, starts
 * image selection with request code 704, then dismisses the dialog.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.rensario.encchat.app.OfflineManager;

final class ImgGalleryOptionListener implements View.OnClickListener {

    final Activity activity;
    final Dialog dialog;

    ImgGalleryOptionListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // ImgPickerOptionListener sends the same code 704 but skips this call.
        OfflineManager.setLongDelay();
        ImageSelectorUtil imageSelector = new ImageSelectorUtil();
        imageSelector.selectImageSource(activity, 704);
        dialog.dismiss();
    }
}
