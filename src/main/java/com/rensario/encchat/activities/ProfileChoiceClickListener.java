/*
 * Responds to a pick in a list dialog on the profile registration screen. It calls
 * OfflineManager.setLongDelay, then launches the chosen item's intent for a result with request
 * code 2.
 */
package com.rensario.encchat.activities;

import android.content.DialogInterface;

import com.rensario.encchat.util.SelectorItem;
import com.rensario.encchat.app.OfflineManager;

import java.util.ArrayList;

class ProfileChoiceClickListener implements DialogInterface.OnClickListener {

    final ProfileRegistrationActivity activity;
    final ArrayList items;

    ProfileChoiceClickListener(ProfileRegistrationActivity activity, ArrayList arrayList) {
        super();
        this.activity = activity;
        this.items = arrayList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        OfflineManager.setLongDelay();
        // which is the clicked position and indexes items directly, so the list must be in the
        // same order as the dialog's entries.
        activity.startActivityForResult(((SelectorItem) items.get(which)).intent, 2);
    }
}
