/*
 * Reports mode 2 to the owner's cancelListener on click, then dismisses the owner's dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ModeTwoListener implements View.OnClickListener {
    final AppDialog owner;

    ModeTwoListener(AppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.cancelListener.onModeSelected(2);
        owner.dialog.dismiss();
    }
}
