/*
 * Posted by dismissProgress to close the owner's progress dialog on the UI thread; the dialog
 * object is kept for reuse.
 */
package enc.dallas.kryptonemail.fragment;

class DismissProgressRunnable implements Runnable {
  final AttachmentClickListener owner;

  DismissProgressRunnable(AttachmentClickListener owner) {
     this.owner = owner;
  }

  @Override
  public void run() {
    owner.progressDialog.dismiss();
  }
}
