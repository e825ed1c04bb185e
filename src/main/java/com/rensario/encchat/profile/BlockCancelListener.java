/*
 * Negative-button handler of the block confirmation dialog; it does nothing, so cancelling leaves
 * the block flag and button label unchanged.
 */
package com.rensario.encchat.profile;

import android.content.DialogInterface;

class BlockCancelListener implements DialogInterface.OnClickListener
{
    final BlockClickListener blockClickListener;

    BlockCancelListener(BlockClickListener blockClickListener)
    {
        this.blockClickListener = blockClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // do nothing
    }
   
}
