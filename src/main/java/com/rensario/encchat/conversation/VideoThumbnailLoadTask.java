/*
 * Receives the outcome of a video thumbnail load for one message bubble. A loaded bitmap is cached
 * under the message's mediaKey and shown through ImageDisplayRunnable. A failure falls back to the
 * base64 thumbnail carried in the message, shown through ImageShowRunnable.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.chat.VideoProcessor;

class VideoThumbnailLoadTask extends VideoProcessor {
    final Activity activity;
    final ImageView imageView;
    final ConversationContentData message;
    final VideoBubbleBinder parentTask;

    VideoThumbnailLoadTask(VideoBubbleBinder videoBubbleBinder, ConversationContentData data, Activity activity, ImageView view) {
        this.parentTask = videoBubbleBinder;
        this.message = data;
        this.activity = activity;
        this.imageView = view;
    }

    @Override
    public void onThumbnailLoaded(Bitmap bitmap) {
        // Cleared before the null check, so a null bitmap still ends the loading state but leaves
        // the view unchanged.
        this.parentTask.loadingImage = false;
        if (bitmap != null) {
            ConversationActivity_v3.cacheImage(this.message.mediaKey, bitmap);
            this.activity.runOnUiThread(new ImageDisplayRunnable(this, bitmap));
        }
    }

    @Override
    public void onLoadFailed() {
        // The fallback applies only to unencrypted messages with a non-empty thumbnailName, which
        // is base64-decoded into image bytes.
        if (this.message.getMessage().thumbnailName != null && this.message.getMessage().thumbnailName.length() > 0 && !this.message.getMessage().isEncrypted) {
            byte[] b64decode = CryptoUtils.base64Decode(this.message.getMessage().thumbnailName);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(b64decode, 0, b64decode.length);
            ConversationActivity_v3.cacheImage(this.message.mediaKey, decodeByteArray);
            this.activity.runOnUiThread(new ImageShowRunnable(this, decodeByteArray));
        }
        // Runs on every failure, whether or not the fallback image was shown.
        this.message.setRetryable(true);
    }
}
