/*
 * Click handler that flips the normal (non-group) vibrate preference and shows vibrationCheck only
 * while that preference is on, so after each click the check mark matches the stored value.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class PopupToggleListener implements View.OnClickListener {
    final NotificationSettings settings;

    PopupToggleListener(final NotificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        if(this.settings.ringtonePrefs.isNormalNotiVibrate()) {
            this.settings.ringtonePrefs.setNormalNotiVibrate(false);
            this.settings.vibrationCheck.setVisibility(View.GONE);
        } else {
            this.settings.ringtonePrefs.setNormalNotiVibrate(true);
            this.settings.vibrationCheck.setVisibility(View.VISIBLE);
        }

    }
}
