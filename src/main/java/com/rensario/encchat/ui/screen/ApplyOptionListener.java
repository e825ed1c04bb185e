/*
 * Dialog button handler that marks one notification setting as default: the group (MUC) one when
 * flag is true, otherwise the normal one.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class ApplyOptionListener implements DialogInterface.OnClickListener {
    final NotificationSettings settings;
    final boolean flag;

    ApplyOptionListener(NotificationSettings settings, boolean flag) {
        this.settings = settings;
        this.flag = flag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(this.flag) {
            this.settings.ringtonePrefs.setMucNotiDefault(true);
        } else {
            this.settings.ringtonePrefs.setNormalNotiDefault(true);
        }

    }
}
