package com.rensario.encchat.dialogs;

import android.view.View;

import com.rensario.encchat.activities.ProfileRegistrationActivity;

class ChoosePhotoClickListener implements View.OnClickListener {
    final PhotoChoiceDialog dialog;

    ChoosePhotoClickListener(PhotoChoiceDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // The host must be a ProfileRegistrationActivity. The gallery opens before the dialog is
        // dismissed.
        ProfileRegistrationActivity r = (ProfileRegistrationActivity) dialog.getSherlockActivity();
        r.openGallery();
        dialog.dismiss();
    }
}
