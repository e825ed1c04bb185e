/*
 * Click handler that reports mode 0 to the owner's cancelListener, then dismisses the owner's
 * dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ResetModeAltListener implements View.OnClickListener {
    final AppDialog owner;

    ResetModeAltListener(AppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.cancelListener.onModeSelected(0);
        owner.dialog.dismiss();
    }
}
