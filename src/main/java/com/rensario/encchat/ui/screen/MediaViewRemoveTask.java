/*
 * Removes one item view from the section at the given index. An exception, such as an index out of
 * range, is logged and no view is removed.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

import com.rensario.encchat.util.AppLogger;

class MediaViewRemoveTask implements Runnable {
   final ProfileViewMedia media;
   final int index;
   final View view;

   MediaViewRemoveTask(ProfileViewMedia media, int index, View view) {
      this.media = media;
      this.index = index;
      this.view = view;
   }

   @Override
   public void run() {
      try {
         this.media.sectionAdapters.get(this.index).removeView(this.view);
      } catch (Exception e) {
         AppLogger.logException(this.media.logTag, e);
      }

   }
}
