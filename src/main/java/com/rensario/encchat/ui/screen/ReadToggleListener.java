/*
 * Toggles the read-status preference between the strings "0" and "1" when the settings row is
 * tapped, keeping the check mark's visibility in step with the stored value. Turning it on also
 * shows a dialog with the read_message text; turning it off shows nothing.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

class ReadToggleListener implements View.OnClickListener {
    final ChatSettings chatSettings;

    ReadToggleListener(ChatSettings chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public void onClick(View v) {
        // A null stored value is treated like "0": the else branch below turns the setting on and
        // shows the same dialog.
        if (this.chatSettings.preferences.getReadStatus() != null) {
            // Any non-null value other than "0" counts as on and is switched off; for example, "1"
            // becomes "0".
            if (this.chatSettings.preferences.getReadStatus().equals("0")) {
                this.chatSettings.preferences.setReadStatus("1");
                // Switching on shows the check mark and an explanatory dialog.
                this.chatSettings.readStatusCheck.setVisibility(View.VISIBLE);
                StatusDialogBuilder dialog = new StatusDialogBuilder(this.chatSettings);
                dialog.setMessage(this.chatSettings.getResources().getString(R.string.read_message));
                // In both branches the dialog's only button just dismisses it; the preference and
                // check mark are already updated before the dialog appears.
                dialog.setNeutralButton(R.string.ok, new ReadNeutralDismissListener(this));
                dialog.show();
            } else {
                this.chatSettings.preferences.setReadStatus("0");
                // GONE hides the check mark without keeping its space.
                this.chatSettings.readStatusCheck.setVisibility(View.GONE);
            }
        } else {
            this.chatSettings.preferences.setReadStatus("1");
            this.chatSettings.readStatusCheck.setVisibility(View.VISIBLE);
            StatusDialogBuilder dialog = new StatusDialogBuilder(this.chatSettings);
            dialog.setMessage(this.chatSettings.getResources().getString(R.string.read_message));
            dialog.setNeutralButton(KryptoApplication.getInstance().getResources().getString(R.string.dialog_ok), new ReadOkDismissListener(this));
            dialog.show();
        }
    }
}
