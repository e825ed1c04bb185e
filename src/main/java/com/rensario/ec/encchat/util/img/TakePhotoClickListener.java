/*
 * Click handler that starts image source selection with mode 703 for the activity, then dismisses
 * the dialog.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

final class TakePhotoClickListener implements View.OnClickListener {
    final Activity activity;
    final Dialog dialog;

    TakePhotoClickListener(Activity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        new ImageSelectorUtil().selectImageSource(activity, 703);

        dialog.dismiss();

    }
}
