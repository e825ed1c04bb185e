/*
 * Shows a video page's thumbnail after VideoImageCallback stores it. It hides the error text, sets
 * the bitmap, enables paging and attaches the click listener on video pages. The bitmap is read
 * when the runnable runs, so it shows whatever the callback last stored.
 */
package com.rensario.encchat.adapters;

import android.view.View;

class VideoImageUiRunnable implements Runnable {
    final VideoImageCallback callback;

    VideoImageUiRunnable(VideoImageCallback relatedCallback) {
        callback = relatedCallback;
    }

    @Override
    public void run() {
        if (callback.loadTask.fragment.messageView.isShown()) {
            callback.loadTask.fragment.messageView.setVisibility(View.GONE);
        }
        callback.loadTask.fragment.zoomImageView.setImageBitmap(callback.loadTask.fragment.bitmap);
        callback.loadTask.fragment.zoomImageView.setPagingEnabled(true);
        if (callback.loadTask.fragment.type.equalsIgnoreCase(Integer.toString(31))) {
            callback.loadTask.fragment.zoomImageView.setOnClickListener(callback.loadTask.clickListener);
        }
        callback.loadTask.fragment.zoomImageView.setVisibility(View.VISIBLE);
    }




}
