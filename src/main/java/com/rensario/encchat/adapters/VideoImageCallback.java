/*
 * Receives the video thumbnail requested by GalleryLoadTask. On success it adds a play icon,
 * stores the bitmap on the fragment and redraws the page on the UI thread. On error it builds an
 * icon thumbnail from the video file but does not redraw, so the page shows it only if showResult
 * runs afterwards.
 */
package com.rensario.encchat.adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.chat.VideoProcessor;

class VideoImageCallback extends ImageItem {
    final GalleryLoadTask loadTask;

    VideoImageCallback(GalleryLoadTask t, String path, String filepath, boolean cached) {
        super(path, filepath, cached);
        this.loadTask = t;
    }

    @Override
    public void onError(int resultCode, String resultInfo) {
        AppLogger.logInfo("VideoProcessor", "ImageLoadCompelted_error:" + resultCode + ":" + resultInfo);
        if (loadTask.fragment.messageView.isShown()) {
            loadTask.fragment.messageView.setVisibility(View.GONE);
        }
        String videoPath = VideoProcessor.absoluteVideoPath(loadTask.fragment.filePath);
        Bitmap thumb = VideoProcessor.getThumbnailWithPlayIcon(loadTask.context, videoPath);
        loadTask.fragment.bitmap = thumb;
    }

    @Override
    public void onBitmapReady() {
        loadTask.fragment.bitmap = VideoProcessor.addPlayIcon(loadTask.context, getBitmap());
        loadTask.fragment.activity.runOnUiThread(new VideoImageUiRunnable(this));
    }


}
