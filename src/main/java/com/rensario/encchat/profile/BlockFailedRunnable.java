/*
 * Posted to the UI thread when a block or unblock call fails: it closes the loading dialog, then
 * shows the failure message.
 */
package com.rensario.encchat.profile;

class BlockFailedRunnable implements Runnable
{
    final BlockToggleRunnable toggleTask;

    BlockFailedRunnable(BlockToggleRunnable toggleTask)
    {
        this.toggleTask = toggleTask;
    }

    @Override
    public void run()
    {
        toggleTask.blockScreenTask.dismissDialog();
        toggleTask.profileHome.showConnectedMessage(toggleTask.profileHome);
    }
}
