package com.rensario.encchat.adapters;

import com.rensario.encchat.util.ImageItem;

/**
 * Hands the decoded image to the page. On error, bitmap stays null, which showResult treats as a
 * failure unless resId is set.
 */
class DecryptImageCallback extends ImageItem {
    final GalleryLoadTask loadTask;

    DecryptImageCallback(GalleryLoadTask t, String path, String filePath, boolean cached) {
        super(path, filePath, cached);
        this.loadTask = t;
    }

    @Override
    public void onError(int resultCode, String resultInfo) {
        // Nothing to do
    }

    @Override
    public void onBitmapReady() {
        loadTask.fragment.bitmap = getBitmap();
    }


}
