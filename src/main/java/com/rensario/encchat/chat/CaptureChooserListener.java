package com.rensario.encchat.chat;

import android.app.Activity;
import android.content.DialogInterface;

import com.rensario.encchat.app.AppConfig;

/**
 * The capture chooser's items in CHOOSER_OPTIONS order: "Camcorder" records a new video into the
 * video folder, "Gallery" picks an existing one.
 */
class CaptureChooserListener implements DialogInterface.OnClickListener {
    final Activity activity;

    CaptureChooserListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            String fileName = String.format(AppConfig.VIDEO_NAME_FORMAT, System.currentTimeMillis(), AppConfig.MP4_EXTENSION);
            CaptureVideo.launchCamera(activity, VideoProcessor.absoluteVideoPath(fileName));
        } else {
            CaptureVideo.pickVideoFromGallery(activity);
        }
    }
}
