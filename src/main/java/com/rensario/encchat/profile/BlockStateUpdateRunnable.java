/*
 * Runs on the UI thread after a successful block or unblock, relabelling ProfileHome's block
 * button to the opposite action and closing the loading dialog.
 */
package com.rensario.encchat.profile;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.BlockScreen;

class BlockStateUpdateRunnable implements Runnable
{
    final BlockToggleRunnable toggleTask;

    BlockStateUpdateRunnable(BlockToggleRunnable toggleTask)
    {
        this.toggleTask = toggleTask;
    }

    @Override
    public void run()
    {
        // blockType is the mode just applied, so after blocking the button offers unblock and vice
        // versa; any other mode keeps the label but still dismisses the dialog.
        if (toggleTask.blockType == BlockScreen.MODE_BLOCKED)
        {
            toggleTask.profileHome.blockButton.setText(toggleTask.profileHome.getResources().getString(R.string.profilehome_btnUnblock));
        }
        else if (toggleTask.blockType == BlockScreen.MODE_UNBLOCKED)
        {
            toggleTask.profileHome.blockButton.setText(toggleTask.profileHome.getResources().getString(R.string.profilehome_blockthiscontact));
        }
        toggleTask.blockScreenTask.dismissDialog();
    }
}
