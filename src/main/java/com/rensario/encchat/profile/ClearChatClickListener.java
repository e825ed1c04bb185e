/*
 * Handles taps on ProfileHome's clear button by asking for confirmation before anything is
 * deleted: the dialog's positive button hands over to ClearChatConfirmListener, which does the
 * clearing, and its negative button to ClearChatCancelListener, which does nothing.
 */
package com.rensario.encchat.profile;

import android.view.View;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ClearChatClickListener implements View.OnClickListener
{
    final ProfileHome profileHome;

    ClearChatClickListener(ProfileHome profileHome)
    {
        this.profileHome = profileHome;
    }

    @Override
    public void onClick(View v)
    {
        // Clearing all the conversation of the current contact
        StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(101, profileHome);
        statusDialogBuilder.setMessage(profileHome.getResources().getString(R.string.profilehome_allconversationdeleted));
        statusDialogBuilder.setPositiveButton(R.string.ok, new ClearChatConfirmListener(this));
        statusDialogBuilder.setNegativeButton(R.string.ok_button_cancel, new ClearChatCancelListener(this));
        statusDialogBuilder.show();
    }
}
