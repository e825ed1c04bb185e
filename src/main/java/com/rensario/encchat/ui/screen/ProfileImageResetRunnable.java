/*
 * Posted after a failed load in ProfileImageLoadCallback; it resets the zoom screen's profile view
 * to the default drawable.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.R;

class ProfileImageResetRunnable implements Runnable {
   final ProfileImageLoadCallback callback;

   ProfileImageResetRunnable(ProfileImageLoadCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      this.callback.loadTask.zoom.profileImageView.setImageResource(R.drawable.one);
   }
}
