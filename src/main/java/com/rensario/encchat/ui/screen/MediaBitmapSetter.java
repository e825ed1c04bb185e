/*
 * MediaDecryptCallback posts this to the UI thread; it puts the bitmap the callback stored on its
 * task into that task's thumbnail view.
 */
package com.rensario.encchat.ui.screen;

class MediaBitmapSetter implements Runnable {
   final MediaDecryptCallback callback;

   MediaBitmapSetter(MediaDecryptCallback callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      this.callback.task.thumbnailView.setImageBitmap(this.callback.task.bitmap);
   }
}
