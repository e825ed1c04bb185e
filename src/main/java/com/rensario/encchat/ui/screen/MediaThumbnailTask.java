/*
 * Prepares one media item's thumbnail on an executor thread, then posts MediaImageLoader to the UI
 * thread to display it. The parsed type decides the path. Type 10 decrypts the stored file with a
 * key built from the master key. Type 31 asks the image loader for a thumbnail from the video
 * thumbnail folder, and that result arrives later through MediaDecryptCallback. The task copies
 * lastRefreshTime when built and does nothing once that value has changed.
 */
package com.rensario.encchat.ui.screen;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.ImageProcessor;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.model2.MediaItem;

class MediaThumbnailTask implements Runnable {
   final ProfileViewMedia media;
   /**
    * Stays -1 when the type string is missing or not an integer, so no case below matches.
    */
   int mediaType = -1;
   Bitmap bitmap = null;
   MediaItem item;
   private long creationTime;
   ImageView thumbnailView;

   public MediaThumbnailTask(ProfileViewMedia media, MediaItem item, ImageView thumbnailView) {
      this.media = media;
      this.item = item;
      this.thumbnailView = thumbnailView;
      this.creationTime = ProfileViewMedia.lastRefreshTime;
   }

   private void showThumbnail() {
      // Nothing is posted once the activity is no longer alive.
      if(Validator.isActivityAlive(this.media)) {
         this.media.runOnUiThread(new MediaImageLoader(this));
      }

   }

   @Override
   public void run() {
      // Work is skipped once the screen has started a newer refresh
      if(this.creationTime == ProfileViewMedia.lastRefreshTime) {
         if(this.item != null) {
            // Each task builds its own key and cipher from the master key.
            AesKey key = new AesKey((new KeyManager(this.media.getApplicationContext())).getMasterKey());
            FileCipher cipher = new FileCipher(this.media.getApplicationContext(), key);

            String baseName;
            try {
               this.mediaType = Integer.parseInt(this.item.type);
            } catch (Exception e) {
               this.mediaType = -1;
            }

            switch(this.mediaType) {
            case 10:
               // Reads from the images folder and writes to tempEnc/ under the same file name.
               cipher.initParts("EncChat Images/", this.item.fileName, "tempEnc/", this.item.fileName);
               cipher.processFile(CryptoDirection.Decrypt);
               break;
            case 31:
               String fileName = this.item.fileName;
               baseName = fileName;
               // Thumbnails are looked up by the part before the first dot, so clip.v1.mp4 becomes
               // clip.
               if(fileName.contains(".")) {
                  baseName = fileName.substring(0, fileName.indexOf("."));
               }

               MediaDecryptCallback callback = new MediaDecryptCallback(this, "video_tb/", baseName, true);
               ImageProcessor.getInstance().loadImage(callback);
            }
         }

         // Checked again because decryption can take long enough for a newer refresh to start
         // meanwhile.
         if(this.creationTime == ProfileViewMedia.lastRefreshTime) {
            this.showThumbnail();
         }
      }

   }
}
