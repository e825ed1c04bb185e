/*
 * Starts the crop intent of the entry tapped in the crop-app chooser, so its result comes back
 * under REQUEST_CROP.
 */
package com.rensario.ec.encchat.util.img;

import android.content.DialogInterface;

import com.rensario.encchat.util.SelectorItem;

import java.util.ArrayList;

class CropAppClickListener implements DialogInterface.OnClickListener {

    final ImageSelector owner;
    final ArrayList<SelectorItem> items;

    CropAppClickListener(final ImageSelector owner, final ArrayList<SelectorItem> items) {
        this.owner = owner;
        this.items = items;
    }

    public void onClick(final DialogInterface dialog, final int item) {
        // item is the tapped row's position, and ImageSelector builds the dialog's adapter from
        // this same list, so the index picks the matching intent.
        owner.activity.startActivityForResult(items.get(item).intent, ImageSelector.REQUEST_CROP);
    }

}
