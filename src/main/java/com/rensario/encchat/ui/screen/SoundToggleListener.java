/*
 * Click handler that flips the preview-notification preference and shows previewCheck only while
 * that preference is on, so after each click the check mark matches the stored value.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class SoundToggleListener implements View.OnClickListener {
    final NotificationSettings settings;

    SoundToggleListener(final NotificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        if(this.settings.ringtonePrefs.isPreviewNoti()) {
            this.settings.ringtonePrefs.setPreviewNoti(false);
            this.settings.previewCheck.setVisibility(View.GONE);
        } else {
            this.settings.ringtonePrefs.setPreviewNoti(true);
            this.settings.previewCheck.setVisibility(View.VISIBLE);
        }

    }
}
