/*
 * Positive-button handler for the short-name alert that ProfileFragment.saveProfile shows. It does
 * nothing of its own when tapped.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

class AlertOkListener
    implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final ProfileFragment fragment;

    AlertOkListener(ProfileFragment profileFragment)
    {
        fragment = profileFragment;
    }
}
