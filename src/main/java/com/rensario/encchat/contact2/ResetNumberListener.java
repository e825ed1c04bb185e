/*
 * Keeps the entered number: it switches the verification activity to the code screen, then
 * generates and texts the code. The host must be a VerificationActivity or the cast fails.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

import com.rensario.encchat.activities.VerificationActivity;

class ResetNumberListener implements DialogInterface.OnClickListener
{
    final PhoneNumberEntryFragment owner;

    ResetNumberListener(PhoneNumberEntryFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        ((VerificationActivity)owner.host).showVerificationFragment();
        owner.submitVerification();
    }
}
