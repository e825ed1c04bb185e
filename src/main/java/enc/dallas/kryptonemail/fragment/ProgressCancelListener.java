/*
 * Called when the progress dialog is cancelled, including through its Cancel button, and stops the
 * owning attachment download.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
  final ShowProgressRunnable owner;

  ProgressCancelListener(ShowProgressRunnable owner) {
     this.owner = owner;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
     this.owner.owner.cancelDownload();
  }
}
