/*
 * Sets the fallback thumbnail decoded from a message on the task's image view, then starts a
 * separate thread that calls the parent bubble binder's refresh.
 */
package com.rensario.encchat.conversation;

import android.graphics.Bitmap;

class ImageShowRunnable implements Runnable {
    final Bitmap bitmap;
    final VideoThumbnailLoadTask task;

    ImageShowRunnable(VideoThumbnailLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.task.imageView.setImageBitmap(this.bitmap);
        new Thread(new ImageShowRefreshRunnable(this)).start();
    }
}
