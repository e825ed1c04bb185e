/*
 * Click handler that cancels the dialog it was given, so any cancel listener on that dialog runs.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Dialog;
import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
    final ImgSendToFriendHelper helper;
    final Dialog confirmDialog;

    CancelDialogClickListener(ImgSendToFriendHelper imgsendtofriendhelper, final Dialog dialog) {
        helper = imgsendtofriendhelper;
        confirmDialog = dialog;
    }

    @Override
    public void onClick(View view) {

        confirmDialog.cancel();
    }

}
