/*
 * Handles the confirm button of the delete prompt. The prompt is dismissed first, then a
 * GalleryDeleteTask starts for the activity's current item.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class GalleryDeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
    final GalleryViewPagerActivity activity;

    GalleryDeleteConfirmListener(GalleryViewPagerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        dialog.dismiss();
        new GalleryDeleteTask(activity).execute();
    }
}
