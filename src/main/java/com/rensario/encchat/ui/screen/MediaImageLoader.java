/*
 * Runs on the UI thread after MediaThumbnailTask has worked on an item, and fills the task's
 * thumbnail view according to the parsed media type.
 */
package com.rensario.encchat.ui.screen;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.encchat.app.R;

class MediaImageLoader implements Runnable {
   final MediaThumbnailTask task;

   MediaImageLoader(MediaThumbnailTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      // Type 41 shows a fixed drawable, centered, in place of a thumbnail.
      if(this.task.mediaType != -1 && this.task.mediaType == 41) {
         this.task.thumbnailView.setScaleType(ImageView.ScaleType.CENTER);
         this.task.thumbnailView.setImageResource(R.drawable.cri_sendaudiobubble);
      }

      switch(this.task.mediaType) {
      case 10:
         // Show the decrypted copy of the image from the temporary folder
         StringBuilder path = new StringBuilder();
         // Builds a file URI under DataAccessUtil.tempDir() that uses the item's own file name, so
         // the shared image loader can read the file.
         path.append("file:///").append(DataAccessUtil.tempDir()).append(this.task.item.fileName);
         // The global loader is set up before use. Types other than 10 leave the view as set above
         // or untouched.
         AvatarImageLoader.initImageLoader(this.task.media.getApplicationContext());
         ImageLoader.getInstance().displayImage(path.toString(), this.task.thumbnailView);
         return;
      default:
      }
   }
}
