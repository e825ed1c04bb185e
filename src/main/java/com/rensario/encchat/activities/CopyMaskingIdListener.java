/*
 * Positive-button handler for the masking-ID dialog: it copies the text of the view given to
 * MaskingIdCopyHelper onto the system clipboard.
 */
package com.rensario.encchat.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

class CopyMaskingIdListener implements DialogInterface.OnClickListener
{
    final MaskingIdCopyHelper owner;

    final View view;

    CopyMaskingIdListener(MaskingIdCopyHelper owner, View view)
    {
        this.owner = owner;
        this.view = view;
    }


    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ClipboardManager clipboard = (ClipboardManager) owner.context.getSystemService(
                Context.CLIPBOARD_SERVICE);

        // Below API 11 only the plain-text setText call exists, so it is used there. Newer levels
        // store a ClipData labelled "MaskingID". The view must be a TextView or the cast throws.
        if (Build.VERSION.SDK_INT < 11)
        {
            clipboard.setText(((TextView) view).getText()
                    .toString());
        }
        else
        {
            clipboard.setPrimaryClip(ClipData.newPlainText("MaskingID",
                    ((TextView) view).getText()
                            .toString()));
        }
    }
}
