/*
 * Click handler that also reports mode 1 to the owner's cancelListener before dismissing its
 * dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ModeOneThirdListener implements View.OnClickListener {
    final AppDialog owner;

    ModeOneThirdListener(AppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.cancelListener.onModeSelected(1);
        owner.dialog.dismiss();
    }
}
