package com.rensario.encchat.dialogs;

import android.view.View;

import com.rensario.encchat.activities.ProfileRegistrationActivity;
import com.rensario.encchat.activities.ProfileViewActivity;

class ChoosePhotoClickListener implements View.OnClickListener {
    final PhotoChoiceDialog dialog;

    ChoosePhotoClickListener(PhotoChoiceDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // The host is the sign-up's ProfileRegistrationActivity or the own profile's
        // ProfileViewActivity. The gallery opens before the dialog is dismissed.
        if (dialog.getSherlockActivity() instanceof ProfileViewActivity) ((ProfileViewActivity) dialog.getSherlockActivity()).openGallery();
        else ((ProfileRegistrationActivity) dialog.getSherlockActivity()).openGallery();
        dialog.dismiss();
    }
}
