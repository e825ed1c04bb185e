/*
 * Closes the ChatSettings screen when the view is clicked, returning to the previous activity on
 * the back stack.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class SettingsCloseListener implements View.OnClickListener {
    final ChatSettings chatSettings;

    SettingsCloseListener(ChatSettings chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public void onClick(View v) {
        this.chatSettings.finish();
    }
}
