/*
 * Closes the zoom screen when its view is tapped, by finishing the ProfileImageZoom activity.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class ProfileImageZoomCloseListener implements View.OnClickListener {
   final ProfileImageZoom zoom;

   ProfileImageZoomCloseListener(ProfileImageZoom zoom) {
      this.zoom = zoom;
   }

   @Override
   public void onClick(View view) {
      this.zoom.finish();
   }
}
