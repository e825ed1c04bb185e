/*
 * Run on the UI thread from SyncResultCallback.onSyncStarted to cancel the fragment's sync notice;
 * it does nothing when the notice was never created or is already hidden.
 */
package com.rensario.encchat.contact2;

class SyncDialogDismissFailed implements Runnable {
  
  SyncDialogDismissFailed (
      SyncResultCallback s) {

    this.callback = s;

  }

  public void run() {

    if (callback.runnable.thread.fragment.syncDialog!=null) {

      // Dismiss sync dialog, if visible.
      if (callback.runnable.thread.fragment.syncDialog.isShowing()) {
        callback.runnable.thread.fragment.syncDialog.cancel();
      }

    }

  }

  final SyncResultCallback callback;

}
