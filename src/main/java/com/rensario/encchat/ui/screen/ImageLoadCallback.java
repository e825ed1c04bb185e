/*
 * ImageUtil subclass that reports its outcome back to ImageLoadTask through the task's results
 * field: the selected paths on success, null on failure.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.ec.encchat.util.img.ImageUtil;

class ImageLoadCallback extends ImageUtil {
    final ImageLoadTask task;

    ImageLoadCallback(final ImageLoadTask task, int requestCode) {
        super(requestCode);
        this.task = task;
    }

    @Override
    public void onFailed(String message) {
        this.task.results = null;
    }

    @Override
    public void onFilesSelected(String[] paths) {
        this.task.results = paths;
    }
}
