/*
 * Cancel handler for the crop-app chooser dialog: it deletes the owner's pending image through the
 * content resolver and then clears imageUri.
 */
package com.rensario.ec.encchat.util.img;

import android.content.DialogInterface;

class CaptureCancelListener implements DialogInterface.OnCancelListener {

    final ImageSelector owner;

    CaptureCancelListener(final ImageSelector owner) {
        this.owner = owner;
    }

    public void onCancel(final DialogInterface dialog) {
        // A second cancel, or a cancel after imageUri was already cleared, does nothing.
        if (owner.imageUri != null) {
            owner.activity.getContentResolver().delete(owner.imageUri, null, null);
            owner.imageUri = null;
        }
    }

}
