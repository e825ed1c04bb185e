/*
 * Click handler that flips the group (MUC) vibrate preference and shows groupVibrationCheck only
 * while that preference is on, so after each click the check mark matches the stored value.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class LedToggleListener implements View.OnClickListener {
    final NotificationSettings settings;

    LedToggleListener(final NotificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        if(this.settings.ringtonePrefs.isMucNotiVibrate()) {
            this.settings.ringtonePrefs.setMucNotiVibrate(false);
            this.settings.groupVibrationCheck.setVisibility(View.GONE);
        } else {
            this.settings.ringtonePrefs.setMucNotiVibrate(true);
            this.settings.groupVibrationCheck.setVisibility(View.VISIBLE);
        }

    }
}
