/*
 * Positive-button handler of the block confirmation dialog: through the owning
 * BlockClickListener's ProfileHome it checks the network and, if connected, starts blocking in the
 * background via toggleBlock; otherwise it shows the no-connection dialog and nothing changes.
 */
package com.rensario.encchat.profile;

import android.content.DialogInterface;

import com.rensario.encchat.ui.screen.BlockScreen;

class BlockConfirmListener implements DialogInterface.OnClickListener
{
    final BlockClickListener blockClickListener;

    BlockConfirmListener(BlockClickListener blockClickListener)
    {
        this.blockClickListener = blockClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (blockClickListener.profileHome.isNetworkAvailable(blockClickListener.profileHome))
        {
            blockClickListener.profileHome.toggleBlock(BlockScreen.MODE_BLOCKED);
        }
        else
        {
            blockClickListener.profileHome.showNoConnectionMessage(blockClickListener.profileHome);
        }
    }
}
