/*
 * Positive button of the success dialog: it clears the dialogShown flag and closes the hosting
 * activity.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    private final MaskingIdFragment fragment;

    ExitDialogListener(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //close the screen
        fragment.dialogShown = false;
        // Finishing the activity pauses this fragment, whose onPause unregisters it from
        // ContactManager.
        fragment.activity.finish();
    }
}
