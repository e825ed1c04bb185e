/*
 * Click handler that asks before clearing the group's chat. It builds a type-101 status dialog on
 * the host activity, with OK wired to the confirm listener and Cancel to an empty handler.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

import com.rensario.encchat.app.R;

class MUCInfoClearClickListener implements View.OnClickListener {
    final MUCInfoScreen screen;

    MUCInfoClearClickListener(MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        StatusDialogBuilder builder = new StatusDialogBuilder(101, this.screen.hostActivity);
        builder.setMessage(this.screen.getResources().getString(R.string.profilehome_allconversationdeleted));
        builder.setPositiveButton(R.string.ok, new MUCInfoClearConfirmListener(this));
        builder.setNegativeButton(R.string.cancel, new MUCInfoClearCancelListener(this));
        builder.show();
    }
}
