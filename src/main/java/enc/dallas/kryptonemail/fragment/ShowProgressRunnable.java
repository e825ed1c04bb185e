/*
 * Shows the owner's progress dialog on the UI thread. The dialog is built once with a loading
 * message and a Cancel button, then reused until a cancel clears the field.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.ProgressDialog;

import com.rensario.encchat.app.R;

class ShowProgressRunnable implements Runnable {
  final AttachmentClickListener owner;

  ShowProgressRunnable(AttachmentClickListener owner) {
     this.owner = owner;
  }

  @Override
  public void run() {
    if (owner.progressDialog == null) {
       owner.progressDialog = new ProgressDialog(owner.fragment);
       owner.progressDialog.setMessage(owner.fragment.getResources().getString(R.string.loading));
       // Back presses cannot cancel it, so button -2, DialogInterface.BUTTON_NEGATIVE, is the only
       // user way to stop the download.
       owner.progressDialog.setCancelable(false);
       owner.progressDialog.setButton(-2, owner.fragment.getResources().getString(R.string.cancel), new CancelProgressClickListener(this));
       owner.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
    }

    owner.progressDialog.show();
  }
}
