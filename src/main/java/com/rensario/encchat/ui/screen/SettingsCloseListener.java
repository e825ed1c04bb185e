package com.rensario.encchat.ui.screen;

import android.view.View;

/**
 * Closes the settings screen.
 */
class SettingsCloseListener implements View.OnClickListener {
    final /* synthetic */ ChatSettings this$0;

    SettingsCloseListener(ChatSettings chatSettings) {
        this.this$0 = chatSettings;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.this$0.finish();
    }
}
