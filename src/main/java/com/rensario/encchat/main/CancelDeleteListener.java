/*
 * Cancel button of the delete-friend dialog built by FriendLongClickListener. It dismisses the
 * dialog and leaves the contact untouched.
 */
package com.rensario.encchat.main;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final FriendLongClickListener longClickListener;

    CancelDeleteListener(FriendLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
