/*
 * Runs on the thread started by GalleryPageFragment.startLoading: the pager adapter resolves the
 * page's video path, then plays it.
 */
package com.rensario.encchat.adapters;

import com.rensario.encchat.app.OfflineManager;

class GalleryLoadRunnable implements Runnable {
    final GalleryPageFragment fragment;

    GalleryLoadRunnable(GalleryPageFragment gpf) {
        this.fragment = gpf;
    }

    @Override
    public void run() {
        String videoPath = this.fragment.host.resolveVideoPath(fragment.activity, fragment.filePath);
        OfflineManager.setLongDelay();
        fragment.host.playVideo(fragment.activity, videoPath);
    }




}
