/*
 * Click handler that reloads the ringtone entries before opening the notification tone dialog with
 * false, so the dialog lists the current entries.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class DisableOptionListener implements View.OnClickListener {
    final NotificationSettings settings;

    DisableOptionListener(final NotificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        this.settings.loadRingtoneItems();
        this.settings.showNotificationToneDialog(false);
    }
}
