/*
 * Reports mode 1 to the owner's cancelListener on click, then dismisses the owner's dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ModeOneListener implements View.OnClickListener {
    final AppDialog owner;

    ModeOneListener(AppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.cancelListener.onModeSelected(1);
        owner.dialog.dismiss();
    }
}
