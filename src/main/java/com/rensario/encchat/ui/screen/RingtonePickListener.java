/*
 * Dialog item handler for choosing how a notification tone is picked. Index 0 closes the dialog
 * and opens the screen's own tone list. Any other index launches the picker activity named by that
 * AppInfo entry, starting from the currently saved tone. It uses request code 10 for group tones
 * and 11 for normal tones, so onActivityResult can tell the two apart.
 */
package com.rensario.encchat.ui.screen;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;

class RingtonePickListener implements DialogInterface.OnClickListener {
    final NotificationSettings settings;
    final boolean forMessage;

    RingtonePickListener(NotificationSettings settings, boolean forMessage) {
        this.settings = settings;
        this.forMessage = forMessage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes ringtoneItems directly, so the dialog must list its items in the same
        // order as that list.
        AppInfo appInfo = (AppInfo)this.settings.ringtoneItems.get(which);
        String packageName = appInfo.getPackageName();
        String className = appInfo.getClassName();
        // The first entry is the built-in tone list, the others are external pickers
        if(which == 0) {
            dialog.dismiss();
            this.settings.showRingtoneDialog(this.forMessage);
        } else {
            dialog.dismiss();
            // forMessage selects the saved group (MUC) URI, otherwise the normal one; the value is
            // also kept in chosenRingtone.
            AppPreferences preferences = AppPreferences.initInstance(this.settings);
            if(this.forMessage) {
                this.settings.chosenRingtone = preferences.getNotiUriMuc();
            } else {
                this.settings.chosenRingtone = preferences.getNotiUri();
            }

            // With no saved tone, EXISTING_URI is passed as null and the picker opens with nothing
            // preselected.
            Uri existingUri = null;
            if(this.settings.chosenRingtone != null) {
                existingUri = Uri.parse(this.settings.chosenRingtone);
            }

            AppLogger.logInfo("NotificationEdit", "chosenRingtone:" + this.settings.chosenRingtone);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            // These are RingtoneManager's standard extra keys; type 2 is
            // RingtoneManager.TYPE_NOTIFICATION.
            intent.putExtra("android.intent.extra.ringtone.TYPE", 2);
            intent.putExtra("android.intent.extra.ringtone.TITLE", "Select Tone");
            intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", existingUri);
            if(this.forMessage) {
                this.settings.startActivityForResult(intent, 10);
            } else {
                this.settings.startActivityForResult(intent, 11);
            }
        }

    }
}
