/*
 * Click handler that reloads the ringtone entries first, so the notification tone dialog, opened
 * with true, shows the current list.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class EnableOptionListener implements View.OnClickListener {
    final NotificationSettings settings;

    EnableOptionListener(final NotificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        this.settings.loadRingtoneItems();
        this.settings.showNotificationToneDialog(true);
    }
}
