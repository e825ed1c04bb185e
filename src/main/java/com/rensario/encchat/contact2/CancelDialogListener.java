package com.rensario.encchat.contact2;

import android.content.DialogInterface;

/**
 * Dialog button that only cancels its own dialog.
 */
class CancelDialogListener
implements DialogInterface.OnClickListener
{
    final VerificationPhoneFragment2 owner;

    CancelDialogListener(VerificationPhoneFragment2 verificationPhoneFragment)
    {
        owner = verificationPhoneFragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
