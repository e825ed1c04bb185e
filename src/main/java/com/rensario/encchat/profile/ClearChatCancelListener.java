/*
 * Negative-button handler of the clear-chat confirmation dialog; it does nothing, so the
 * conversation and the profile screen stay as they are.
 */
package com.rensario.encchat.profile;

import android.content.DialogInterface;

class ClearChatCancelListener implements DialogInterface.OnClickListener
{
    final ClearChatClickListener dialogOwner;

    ClearChatCancelListener(ClearChatClickListener dialogOwner)
    {
        this.dialogOwner = dialogOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
		// do nothing
    }
}
