/*
 * Only dismisses the dialog it is attached to; the stored activity is not used by the click
 * handler.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class GalleryDismissListener implements android.content.DialogInterface.OnClickListener {
    final GalleryViewPagerActivity activity;

    GalleryDismissListener(GalleryViewPagerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
    }
}
