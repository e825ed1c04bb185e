package com.rensario.encchat.ui.screen;

import android.view.View;

/**
 * Loads the wallpaper options before showing the dialog that lists them.
 */
class SettingsResetListener implements View.OnClickListener {
    final /* synthetic */ ChatSettings this$0;

    SettingsResetListener(ChatSettings chatSettings) {
        this.this$0 = chatSettings;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.this$0.loadPickOptions();
        this.this$0.showPickOptionDialog();
    }
}
