/*
 * Walks media items paired by index with their container views and gives each one a thumbnail.
 * Items that already have a cached bitmap are set on the UI thread straight away. Other items are
 * queued as MediaThumbnailTask on the screen's shared executor.
 */
package com.rensario.encchat.ui.screen;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.model2.MediaItem;

import java.util.ArrayList;

class MediaThumbnailLoader implements Runnable {
   final ProfileViewMedia media;
   final ArrayList items;
   final ArrayList views;
   /**
    * When true, the executor is shut down after the last submission. Tasks already queued still
    * run, but later submits are rejected.
    */
   final boolean shutdownWhenDone;

   MediaThumbnailLoader(ProfileViewMedia media, ArrayList items, ArrayList views, boolean shutdownWhenDone) {
      this.media = media;
      this.items = items;
      this.views = views;
      this.shutdownWhenDone = shutdownWhenDone;
   }

   @Override
   public void run() {
      for(int i = 0; i < this.items.size(); ++i) {
         MediaItem item = (MediaItem)this.items.get(i);
         // The image view is taken to be the first child of each container, so views needs at
         // least as many entries as items.
         ImageView imageView = (ImageView)((ViewGroup)this.views.get(i)).getChildAt(0);
         // Items without a cached thumbnail are decoded in the background
         if(item.thumbnail != null) {
            this.media.runOnUiThread(new MediaThumbnailSetter(this, imageView, item));
         } else {
            // A submit to an executor that is already shut down throws RejectedExecutionException;
            // it is logged and that item is skipped.
            try {
               this.media.executor.submit(new MediaThumbnailTask(this.media, item, imageView));
            } catch (Exception e) {
               AppLogger.logException(this.media.logTag, e);
            }
         }
      }

      if(this.shutdownWhenDone) {
         this.media.executor.shutdown();
      }

   }
}
