package com.rensario.encchat.contact2;

import android.content.DialogInterface;

/**
 * Button listener of the verification prompt that only cancels the dialog it belongs to. The
 * fragment's state is left as it was.
 */
class CancelDialogListener
implements DialogInterface.OnClickListener
{
    final PhoneNumberEntryFragment owner;

    CancelDialogListener(PhoneNumberEntryFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
