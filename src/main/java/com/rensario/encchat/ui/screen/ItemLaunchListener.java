/*
 * Launches the intent of the picker entry tapped in the dialog, with ChatSettings.REQUEST_CROP as
 * the request code, so the result comes back to ChatSettings under that code.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.util.SelectorItem;

import java.util.ArrayList;

class ItemLaunchListener implements DialogInterface.OnClickListener {
    final ArrayList<SelectorItem> pickerItems;
    final ChatSettings chatSettings;

    ItemLaunchListener(ChatSettings chatSettings, ArrayList<SelectorItem> arrayList) {
        this.chatSettings = chatSettings;
        this.pickerItems = arrayList;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        this.chatSettings.startActivityForResult(this.pickerItems.get(item).intent, ChatSettings.REQUEST_CROP);
    }
}
