/*
 * Runs on the UI thread to load a thumbnail of the file into the owner's image view.
 */
package enc.dallas.kryptonemail.fragment;

import java.io.File;

class OpenFileRunnable implements Runnable {
  final AttachmentClickListener owner;
  final File file;

  OpenFileRunnable(AttachmentClickListener owner, File file) {
     this.owner = owner;
     this.file = file;
  }

  @Override
  public void run() {
    MessageDetailFragment.loadThumbnail(this.file, owner.imageView, owner.fragment);
  }
}
