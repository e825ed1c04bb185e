/*
 * Run on the UI thread after a page change. It redraws the header for the current index and
 * rebuilds the options menu.
 */
package com.rensario.encchat.ui.screen;

class GalleryRefreshRunnable implements Runnable {
    final GalleryUpdateCallback callback;

    GalleryRefreshRunnable(GalleryUpdateCallback callback) {
        this.callback = callback;
    }

    public void run() {
        callback.activity.updateHeader(callback.activity.currentIndex);

        callback.activity.invalidateOptionsMenu();
    }
}
