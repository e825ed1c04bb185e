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

    /**
     * The image is decoded on the pool and may be ready after showResult ran (the page then shows
     * the error text), so the page is shown again with it on the UI thread.
     */
    @Override
    public void onBitmapReady() {
        loadTask.fragment.bitmap = getBitmap();
        loadTask.fragment.activity.runOnUiThread(new Runnable() {
            public void run() {
                loadTask.fragment.messageView.setVisibility(android.view.View.GONE);
                loadTask.showResult(0);
            }
        });
    }


}
