/*
 * Removes one whole section from the gallery layout: the content view and the header stored at the
 * same index. sectionAdapters and sectionHeaders must therefore stay index-aligned.
 */
package com.rensario.encchat.ui.screen;

class MediaRemoveRunnable implements Runnable {
   final ProfileViewMedia media;
   final int index;

   MediaRemoveRunnable(ProfileViewMedia media, int index) {
      this.media = media;
      this.index = index;
   }

   @Override
   public void run() {
      this.media.galleryLayout.removeView(this.media.sectionAdapters.get(this.index));
      this.media.galleryLayout.removeView(this.media.sectionHeaders.get(this.index));
   }
}
