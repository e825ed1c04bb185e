/*
 * Reports mode 0 to the owner's cancelListener on click, then dismisses the owner's dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ResetModeListener implements View.OnClickListener {
    final AppDialog owner;

    ResetModeListener(AppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.cancelListener.onModeSelected(0);
        owner.dialog.dismiss();
    }
}
