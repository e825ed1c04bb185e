/*
 * Extends the gallery pager adapter so that page changes update the activity. On each change the
 * new index is logged, currentIndex is read back from the pager, and the header and menu refresh
 * is posted to the UI thread.
 */
package com.rensario.encchat.ui.screen;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;

class GalleryUpdateCallback extends com.rensario.encchat.adapters.GalleryPagerAdapter {
    final GalleryViewPagerActivity activity;

    GalleryUpdateCallback(GalleryViewPagerActivity activity, FragmentActivity fa,
                          final ArrayList<com.rensario.encchat.model2.MediaItem> items,final String chatName) {
        super(fa,items,chatName);
        this.activity = activity;
    }

    @Override
    public void onPageIndexChanged(int index) {
        com.rensario.encchat.util.AppLogger.logInfo("GalleryViewPagerActivity", "updateComplete:" + index);
        if(this.activity.pager != null) {
            // The pager's current item is used rather than the index argument, which is only
            // logged.
            this.activity.currentIndex = this.activity.pager.getCurrentItem();
            this.activity.runOnUiThread(new GalleryRefreshRunnable(this));
        }
    }
}
