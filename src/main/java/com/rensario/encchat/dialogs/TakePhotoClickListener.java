package com.rensario.encchat.dialogs;

import android.view.View;

import com.rensario.encchat.activities.ProfileRegistrationActivity;

class TakePhotoClickListener implements View.OnClickListener {
    final PhotoChoiceDialog dialog;

    TakePhotoClickListener(PhotoChoiceDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        ProfileRegistrationActivity r = (ProfileRegistrationActivity) dialog.getSherlockActivity();
        r.openCamera();
        // Dismisses the Dialog object directly, not through the fragment, unlike the other two
        // options.
        dialog.getDialog().dismiss();
    }
}
