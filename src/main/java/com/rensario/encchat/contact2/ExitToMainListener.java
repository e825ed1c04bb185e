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

    /**
     * Finishes the host activity first, then starts MainActivity through the fragment. Both calls
     * need the fragment still attached.
     */
    public void onClick(DialogInterface paramDialog, int paramInt)
    {
        owner.getActivity().finish();
        Intent localIntent = new Intent(owner.getActivity().getApplicationContext(), MainActivity.class);
        owner.startActivity(localIntent);
    }
}
