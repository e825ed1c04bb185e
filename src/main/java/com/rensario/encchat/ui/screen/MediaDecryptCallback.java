/*
 * Receives a loaded video thumbnail from the image loader and adds a play icon to it. It stores
 * the result on the owning MediaThumbnailTask and posts MediaBitmapSetter to show it. Errors are
 * only logged.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.chat.VideoProcessor;

class MediaDecryptCallback extends ImageItem {
   final MediaThumbnailTask task;

   MediaDecryptCallback(MediaThumbnailTask task, String folder, String fileName, boolean flag) {
      super(folder, fileName, flag);
      this.task = task;
   }

   @Override
   public void onBitmapReady() {
      // The bitmap must be written to task.bitmap before posting, because MediaBitmapSetter reads
      // it from there.
      this.task.bitmap = VideoProcessor.addPlayIcon(this.task.media.getApplicationContext(), this.getBitmap());
      this.task.media.runOnUiThread(new MediaBitmapSetter(this));
   }

   @Override
   public void onError(int code, String message) {
      AppLogger.logInfo(this.task.media.logTag, "ImageLoadCompelted_error:" + code + ":" + message);
   }
}
