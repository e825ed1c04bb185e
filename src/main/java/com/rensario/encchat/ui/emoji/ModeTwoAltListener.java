/*
 * Click handler that reports mode 2 to the owner's cancelListener, then dismisses the owner's
 * dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ModeTwoAltListener implements View.OnClickListener {
    final AppDialog owner;

    ModeTwoAltListener(AppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.cancelListener.onModeSelected(2);
        owner.dialog.dismiss();
    }
}
