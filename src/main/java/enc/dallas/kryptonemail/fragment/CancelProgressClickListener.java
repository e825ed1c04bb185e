/*
 * Handles the progress dialog's Cancel button. cancel() fires ProgressCancelListener, which stops
 * the download, and nulling the field makes the next showProgress build a new dialog.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.DialogInterface;

class CancelProgressClickListener implements DialogInterface.OnClickListener {
  final ShowProgressRunnable owner;

  CancelProgressClickListener(ShowProgressRunnable owner) {
     this.owner = owner;
  }

  @Override
  public void onClick(DialogInterface dialog, int i) {
     this.owner.owner.progressDialog.cancel();
     this.owner.owner.progressDialog = null;
  }
}
