/*
 * UI-thread step for ProfileImageZoomCallback. It shows the loaded bitmap in the profile view, or
 * the default drawable when the bitmap is null.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.R;

class ProfileImageRefreshTask implements Runnable {
   final ProfileImageZoomCallback callback;

   ProfileImageRefreshTask(ProfileImageZoomCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      if(this.callback.getBitmap() != null) {
         this.callback.zoom.profileImageView.setImageBitmap(this.callback.getBitmap());
      } else {
         this.callback.zoom.profileImageView.setImageResource(R.drawable.one);
      }
   }
}
