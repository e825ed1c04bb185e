/*
 * Handles a tap in the dialog whose rows are ChatSettings.pickOptions. The first row only sets the
 * wallpaper preference; any other row opens that option's image picker for a result.
 */
package com.rensario.encchat.ui.screen;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import com.rensario.encchat.app.SettingsPreference;

class PickerItemListener implements DialogInterface.OnClickListener {
    final ChatSettings chatSettings;

    PickerItemListener(ChatSettings chatSettings) {
        this.chatSettings = chatSettings;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        PickOption option = this.chatSettings.pickOptions.get(position);
        String packName = option.getSubtitle();
        String className = option.getKey();
        // Position 0 writes setWallpaper(true) and closes the dialog without launching anything;
        // the option is read before this check, so position must be a valid index.
        if (position == 0) {
            SettingsPreference preferences = new SettingsPreference(this.chatSettings);
            preferences.setWallpaper(true);
            dialog.dismiss();
            return;
        }
        Intent choose = new Intent();
        choose.setType("image/*");
        choose.setAction("android.intent.action.PICK");
        // The option's subtitle supplies the package and its key the class, so the PICK intent
        // goes to that one app; its result returns under ChatSettings.REQUEST_PICK.
        choose.setComponent(new ComponentName(packName, className));
        this.chatSettings.startActivityForResult(choose, ChatSettings.REQUEST_PICK);
        dialog.dismiss();
    }
}
