/*
 * Handles the negative button of the dialog built by showAddSuccessDialog: it clears the search
 * field and removes the result row so the user can look up another ID.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;
import android.view.View;

class AddMoreDialogListener implements DialogInterface.OnClickListener {
    private final MaskingIdFragment fragment;

    AddMoreDialogListener(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //On click AddMore then close masking Id field
        fragment.searchField.setText("");
        fragment.addLayout.setVisibility(View.GONE);
        // This re-enables refreshing in onChatEvent, which ignores contact updates while
        // dialogShown is true.
        fragment.dialogShown = false;
    }
}
