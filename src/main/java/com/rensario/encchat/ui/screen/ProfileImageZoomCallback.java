/*
 * Image-loader callback held directly by ProfileImageZoom. Each outcome is logged and then posted
 * to the UI thread with runOnUiThread: success as ProfileImageRefreshTask, failure as
 * ProfileImageResetTask.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

class ProfileImageZoomCallback extends ImageItem {
   final ProfileImageZoom zoom;

   ProfileImageZoomCallback(ProfileImageZoom zoom) {
      this.zoom = zoom;
   }

   @Override
   public void onBitmapReady() {
      AppLogger.logInfo("SingleSelectionAdapter", "needRefresh()");
      this.zoom.runOnUiThread(new ProfileImageRefreshTask(this));
   }

   @Override
   public void onError(int code, String message) {
      AppLogger.logInfo("SingleSelectionAdapter", "ImageLoadCompelted_error()");
      this.zoom.runOnUiThread(new ProfileImageResetTask(this));
   }
}
