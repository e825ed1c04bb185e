/*
 * Worker-thread body started by ProfileHome.toggleBlock: it asks BlockScreen to block or unblock
 * the contact, then posts BlockStateUpdateRunnable or BlockFailedRunnable to the UI thread, both
 * reading this object's fields. The loading dialog stays open until one of them dismisses it.
 */
package com.rensario.encchat.profile;

import com.rensario.encchat.ui.screen.BlockScreen;
import com.rensario.encchat.ui.screen.LoadingScreen;

class BlockToggleRunnable implements Runnable
{
    final ProfileHome profileHome;
    final int blockType;
    final LoadingScreen blockScreenTask;

    BlockToggleRunnable(ProfileHome profileHome, int blockType, LoadingScreen blockScreenTask)
    {
        this.profileHome = profileHome;
        this.blockType = blockType;
        this.blockScreenTask = blockScreenTask;
    }

    @Override
    public void run()
    {
        // Starts false, so a blockType matching neither mode takes the failure path.
        boolean blockDone = false;
        if (blockType == BlockScreen.MODE_BLOCKED)
        {
            blockDone = BlockScreen.blockUser(profileHome.contact, profileHome);
        }
        else if (blockType == BlockScreen.MODE_UNBLOCKED)
        {
            blockDone = BlockScreen.unblockUser(profileHome.contact, profileHome);
        }

        if (blockDone)
        {
            // The shared static flag is inverted rather than set from blockType, here on the
            // worker thread before the UI update is posted.
            ProfileHome.isBlocked = !ProfileHome.isBlocked;
            profileHome.runOnUiThread(new BlockStateUpdateRunnable(this));
        }
        else
        {
            profileHome.runOnUiThread(new BlockFailedRunnable(this));
        }
    }

    
}
