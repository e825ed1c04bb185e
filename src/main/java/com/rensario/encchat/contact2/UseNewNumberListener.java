/*
 * Button listener of the number-used dialog. It finishes the current activity and starts a fresh
 * VerificationActivity with the phone-verification action, so another number can be entered.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;
import android.content.Intent;

import com.rensario.encchat.activities.VerificationActivity;
import com.rensario.encchat.app.OfflineManager;

class UseNewNumberListener
implements DialogInterface.OnClickListener
{
    final PhoneNumberEntryFragment owner;

    UseNewNumberListener(PhoneNumberEntryFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.getActivity().finish();
        Intent intent = new Intent(owner.activity, VerificationActivity.class);
        intent.putExtra("Action", "Action.ACTION_PROFILE_VERIFICATION_PHONE");
        // The offline delay is lengthened before the new activity starts.
        OfflineManager.setLongDelay();
        owner.startActivity(intent);
    }
}
