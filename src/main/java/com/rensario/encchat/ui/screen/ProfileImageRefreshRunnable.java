/*
 * On the UI thread, shows the callback's bitmap in the zoom screen's profile view, or the default
 * drawable when the loader produced no bitmap.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.R;

class ProfileImageRefreshRunnable implements Runnable {
   final ProfileImageLoadCallback callback;

   ProfileImageRefreshRunnable(ProfileImageLoadCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      if(this.callback.getBitmap() != null) {
         this.callback.loadTask.zoom.profileImageView.setImageBitmap(this.callback.getBitmap());
      } else {
         this.callback.loadTask.zoom.profileImageView.setImageResource(R.drawable.one);
      }
   }
}
