/*
 * Take-photo row handler. It calls openCamera on the host, cast to ProfileViewActivity when it is
 * one and otherwise to ProfileRegistrationActivity. It then dismisses the Dialog object rather
 * than the fragment.
 */
package com.rensario.encchat.dialogs;

import android.view.View;

import com.rensario.encchat.activities.ProfileRegistrationActivity;
import com.rensario.encchat.activities.ProfileViewActivity;

class TakePhotoClickListener implements View.OnClickListener {
    final PhotoChoiceDialog dialog;

    TakePhotoClickListener(PhotoChoiceDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        if (dialog.getSherlockActivity() instanceof ProfileViewActivity) ((ProfileViewActivity) dialog.getSherlockActivity()).openCamera();
        else ((ProfileRegistrationActivity) dialog.getSherlockActivity()).openCamera();
        dialog.getDialog().dismiss();
    }
}
