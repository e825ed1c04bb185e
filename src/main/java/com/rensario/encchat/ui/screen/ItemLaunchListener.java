package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.util.SelectorItem;

import java.util.ArrayList;

/**
 * Launches the intent of the chosen item. The index must lie within pickerItems.
 */
class ItemLaunchListener implements DialogInterface.OnClickListener {
    final ArrayList<SelectorItem> val$pickerItems;
    final /* synthetic */ ChatSettings this$0;

    ItemLaunchListener(ChatSettings chatSettings, ArrayList<SelectorItem> arrayList) {
        this.this$0 = chatSettings;
        this.val$pickerItems = arrayList;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int item) {
        // Request code 2 identifies this result in the activity.
        this.this$0.startActivityForResult(this.val$pickerItems.get(item).intent, 2);
    }
}
