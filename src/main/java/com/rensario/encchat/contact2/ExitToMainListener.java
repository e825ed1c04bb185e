/*
 * Negative button of the verification prompt: it finishes the hosting activity and starts
 * MainActivity, leaving phone verification.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;
import android.content.Intent;

import com.rensario.encchat.app.MainActivity;

class ExitToMainListener
implements DialogInterface.OnClickListener
{
    final PhoneNumberEntryFragment owner;

    ExitToMainListener(PhoneNumberEntryFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        owner.getActivity().finish();
        // The intent is built from the application context after finish(); startActivity goes
        // through the fragment, which must still be attached.
        Intent intent = new Intent(owner.getActivity().getApplicationContext(), MainActivity.class);
        owner.startActivity(intent);
    }
}
