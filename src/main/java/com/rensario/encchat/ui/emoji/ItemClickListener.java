/*
 * Hands the clicked view to the owner's acceptListener first, then dismisses the owner's dialog.
 */
package com.rensario.encchat.ui.emoji;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final AppDialog owner;

    ItemClickListener(AppDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.acceptListener.onViewClicked(view);
        owner.dialog.dismiss();
    }
}
