/*
 * Marks the gallery's current media item as viewed whenever the registered broadcast arrives. It
 * does so only once messageIds has entries and the activity reports itself readable.
 */
package com.rensario.encchat.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class GalleryBroadcastReceiver extends BroadcastReceiver {
    final GalleryViewPagerActivity activity;

    GalleryBroadcastReceiver(GalleryViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.messageIds != null &&
                activity.messageIds.size() > 0 &&
                activity.isReadable()) {
            activity.markMediaViewed(activity.currentIndex);
        }
    }
}
