/*
 * Image-loader callback used by ProfileImageLoadTask. On success it posts
 * ProfileImageRefreshRunnable to the zoom screen's UI thread. On error it posts
 * ProfileImageResetRunnable, which shows the default drawable.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

class ProfileImageLoadCallback extends ImageItem {
   final ProfileImageLoadTask loadTask;

   ProfileImageLoadCallback(ProfileImageLoadTask loadTask) {
      this.loadTask = loadTask;
   }

   @Override
   public void onBitmapReady() {
      AppLogger.logInfo("SingleSelectionAdapter", "needRefresh()");
      this.loadTask.zoom.runOnUiThread(new ProfileImageRefreshRunnable(this));
   }

   @Override
   public void onError(int code, String message) {
      this.loadTask.zoom.runOnUiThread(new ProfileImageResetRunnable(this));
   }
}
