/*
 * Dialog button handler that dismisses the dialog and then finishes its CustomDialogActivity, so
 * closing the dialog also closes the screen.
 */
package com.rensario.encchat.activities;

import android.content.DialogInterface;

class CustomDialogDismissListener implements DialogInterface.OnClickListener
{
    final CustomDialogActivity activity;

    CustomDialogDismissListener(CustomDialogActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        activity.finish();
    }
}
