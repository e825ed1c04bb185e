/*
 * Handles taps on ProfileHome's block button by reading the shared static isBlocked flag. A
 * blocked contact is unblocked at once, while blocking first asks for confirmation in a dialog
 * whose positive button leads to BlockConfirmListener; both paths end in ProfileHome.toggleBlock.
 */
package com.rensario.encchat.profile;

import android.view.View;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.BlockScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class BlockClickListener implements View.OnClickListener
{
    final ProfileHome profileHome;

    BlockClickListener(ProfileHome profileHome)
    {
        this.profileHome = profileHome;
    }

    @Override
    public void onClick(View v)
    {
        if (ProfileHome.isBlocked)
        {
            // Unblocking needs no confirmation but does need a connection; without one only the
            // no-connection dialog shows and the flag stays as it is.
            if (profileHome.isNetworkAvailable(profileHome))
            {
                profileHome.toggleBlock(BlockScreen.MODE_UNBLOCKED);
            }
            else
            {
                profileHome.showNoConnectionMessage(profileHome);
            }
        }
        else
        {
            // For blocking, the network check is deferred to BlockConfirmListener and runs only
            // when the user accepts.
            StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(101,
                    profileHome);
            statusDialogBuilder.setMessage(profileHome.getResources().getString(R.string.profilehome_thiscontactwillblocked));
            statusDialogBuilder.setPositiveButton(R.string.ok, new BlockConfirmListener(this));
            statusDialogBuilder.setNegativeButton(R.string.ok_button_cancel, new BlockCancelListener(this));
            statusDialogBuilder.show();
        }
    }
}
