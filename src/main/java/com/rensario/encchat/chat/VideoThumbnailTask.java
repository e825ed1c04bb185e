/*
 * Runnable that asks ImageProcessor to load a video's thumbnail through a ThumbnailImageLoader for
 * the "video_tb/" folder.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.ImageProcessor;
import com.rensario.encchat.app.DbFacade;

class VideoThumbnailTask implements Runnable {
    final VideoProcessor owner;
    final Context context;
    final String path;

    VideoThumbnailTask(VideoProcessor videoProcessor, Context context, String path) {
        this.owner = videoProcessor;
        this.context = context;
        this.path = path;
    }

    @Override
    public void run() {
        String cText = DbFacade.getSystemFileName(this.context, this.path);
        // Without a stored system file name, the path itself is used, both as the name passed
        // through stripExtension and as the last loader argument.
        if (cText == null) {
            cText = this.path;
        }
        ThumbnailImageLoader imageItem = new ThumbnailImageLoader(this, "video_tb/", VideoProcessor.stripExtension(cText), true, cText);
        ImageProcessor.getInstance().loadImage(imageItem);
    }
}
