/*
 * MediaThumbnailLoader posts this to the UI thread to show an item's cached thumbnail bitmap in
 * its image view.
 */
package com.rensario.encchat.ui.screen;

import android.widget.ImageView;

import com.rensario.encchat.model2.MediaItem;

class MediaThumbnailSetter implements Runnable {
   final MediaThumbnailLoader loader;
   final ImageView imageView;
   final MediaItem item;

   MediaThumbnailSetter(MediaThumbnailLoader loader, ImageView imageView, MediaItem item) {
      this.loader = loader;
      this.imageView = imageView;
      this.item = item;
   }

   @Override
   public void run() {
      this.imageView.setImageBitmap(this.item.thumbnail);
   }
}
