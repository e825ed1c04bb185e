/*
 * Shows the given text as a short toast when run on the UI thread; duration 0 is
 * Toast.LENGTH_SHORT.
 */
package enc.dallas.kryptonemail.fragment;

import android.widget.Toast;

class ToastRunnable implements Runnable {
  final MessageDetailFragment fragment;
  final String message;

  ToastRunnable(MessageDetailFragment fragment, String message) {
     this.fragment = fragment;
     this.message = message;
  }

  @Override
  public void run() {
     Toast.makeText(fragment, this.message, 0).show();
  }
}
