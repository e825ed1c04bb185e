/*
 * Rebuilds ChatSettings.pickOptions before showing the pick dialog, so PickerItemListener indexes
 * into the same list as the rows just displayed.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class SettingsResetListener implements View.OnClickListener {
    final ChatSettings chatSettings;

    SettingsResetListener(ChatSettings chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public void onClick(View v) {
        this.chatSettings.loadPickOptions();
        this.chatSettings.showPickOptionDialog();
    }
}
