package com.rensario.encchat.dialogs;

import android.view.View;

import com.rensario.encchat.activities.ProfileRegistrationActivity;

class ViewPhotoClickListener implements View.OnClickListener {
    final PhotoChoiceDialog dialog;

    ViewPhotoClickListener(PhotoChoiceDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View v) {
        // The cast requires the host from getSherlockActivity() to be a ProfileRegistrationActivity. Any other host
        // throws ClassCastException.
        ProfileRegistrationActivity r = (ProfileRegistrationActivity) dialog.getSherlockActivity();
        r.openImageViewer();
        dialog.dismiss();
    }
}
