/*
 * Run on the UI thread from SyncResultCallback.onSyncFinished; cancels the fragment's sync notice
 * if it exists and is still showing.
 */
package com.rensario.encchat.contact2;

class SyncDialogDismissSucceeded implements Runnable {

  SyncDialogDismissSucceeded (
      SyncResultCallback s) {

    super();
    this.callback = s;

  }

  public void run() {

    if (callback.runnable.thread.fragment.syncDialog != null) {

      if (callback.runnable.thread.fragment.syncDialog.isShowing()) {
        callback.runnable.thread.fragment.syncDialog.cancel();
      }

    }

  }

  final SyncResultCallback callback;

}
