/*
 * Shows an information dialog that offers to copy a masking-ID view's text. OK runs
 * CopyMaskingIdListener, which copies that text to the clipboard, and Cancel runs
 * CancelDialogListener, which only dismisses the dialog. Both listeners hold this helper.
 */
package com.rensario.encchat.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

public class MaskingIdCopyHelper
{

    /**
     * The activity given at construction. The copy listener gets the clipboard service through it.
     */
    protected Context context;

    public MaskingIdCopyHelper(SherlockFragmentActivity context)
    {
        this.context = context;
    }

    @SuppressLint("NewApi")
    public void showCopyMaskingIdDialog(final View maskingIdView)
    {
        StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION, context);
        builder.setMessage(context.getResources().getString(R.string.copy_masking_id));
        builder.setPositiveButton(R.string.ok, new CopyMaskingIdListener(this, maskingIdView));
        builder.setNegativeButton(R.string.menu_item_cancel, new CancelDialogListener(this));
        StatusDialogBuilder alert = builder;
        alert.show();
    }


}
