/*
 * Dialog button handler whose only action is closing the dialog it belongs to, making no change to
 * the settings.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final NotificationSettings settings;

    DismissListener(final NotificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
