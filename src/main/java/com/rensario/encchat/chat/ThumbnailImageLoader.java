/*
 * Receives the result of an ImageItem load for a video thumbnail and reports to the VideoProcessor
 * behind its VideoThumbnailTask. A ready bitmap gets a play icon and goes to onThumbnailLoaded. A
 * load error, or a null result from the overlay, falls back to loadFallbackThumbnail, which draws
 * a frame from the video file at path.
 */
package com.rensario.encchat.chat;

import android.graphics.Bitmap;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

class ThumbnailImageLoader extends ImageItem {
    final VideoThumbnailTask owner;
    final String path;

    ThumbnailImageLoader(VideoThumbnailTask task, String dir, String name, boolean isVideo, String path) {
        super(dir, name, isVideo);
        this.owner = task;
        this.path = path;
    }

    @Override
    public void onError(int code, String message) {
        AppLogger.logInfo("VideoProcessor", "ImageLoadCompelted_error:" + code + ":" + message);
        this.owner.owner.loadFallbackThumbnail(this.owner.context, this.path);
    }

    @Override
    public void onBitmapReady() {
        Bitmap addPlayIcon = VideoProcessor.addPlayIcon(this.owner.context, getBitmap());
        if (addPlayIcon != null) {
            this.owner.owner.onThumbnailLoaded(addPlayIcon);
        } else {
            this.owner.owner.loadFallbackThumbnail(this.owner.context, this.path);
        }
    }
}
