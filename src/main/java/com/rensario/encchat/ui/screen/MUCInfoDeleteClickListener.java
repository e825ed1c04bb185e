/*
 * Click handler that asks before deleting the group. While the host activity is alive it shows a
 * type-101 status dialog whose OK starts deletion and whose Cancel does nothing.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class MUCInfoDeleteClickListener implements View.OnClickListener {
    final MUCInfoScreen screen;

    MUCInfoDeleteClickListener(MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // Skipping a dead activity avoids building a dialog on a window that no longer exists.
        if (Validator.isActivityAlive(this.screen.hostActivity)) {
            StatusDialogBuilder builder = new StatusDialogBuilder(101, this.screen.hostActivity);
            builder.setMessage(this.screen.hostActivity.getResources().getString(R.string.mucinfor_thisgroupwillbedelete));
            builder.setPositiveButton(R.string.ok, new MUCInfoDeleteConfirmListener(this));
            builder.setNegativeButton(R.string.cancel, new MUCInfoDeleteCancelListener(this));
            builder.show();
        }
    }
}
