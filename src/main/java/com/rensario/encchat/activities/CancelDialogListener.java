/*
 * Negative-button handler for the copy dialog built by MaskingIdCopyHelper: clicking it only
 * dismisses the dialog.
 */
package com.rensario.encchat.activities;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    CancelDialogListener(MaskingIdCopyHelper owner)
    {
        this.owner = owner;
    }

    final MaskingIdCopyHelper owner;

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
