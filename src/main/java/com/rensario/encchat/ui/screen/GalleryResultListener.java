/*
 * Ends the gallery activity with RESULT_OK and an empty result Intent when its dialog button is
 * clicked. The caller therefore receives a plain success result with no extras.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class GalleryResultListener implements android.content.DialogInterface.OnClickListener {
    final GalleryViewPagerActivity activity;

    GalleryResultListener(GalleryViewPagerActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int arg1) {
        Intent resultIntent = new Intent();
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }
}
