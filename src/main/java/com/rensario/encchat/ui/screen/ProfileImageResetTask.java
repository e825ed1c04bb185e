/*
 * Error path of ProfileImageZoomCallback on the UI thread. It replaces whatever the profile view
 * shows with the default drawable.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.R;

class ProfileImageResetTask implements Runnable {
   final ProfileImageZoomCallback callback;

   ProfileImageResetTask(ProfileImageZoomCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      this.callback.zoom.profileImageView.setImageResource(R.drawable.one);
   }
}
