/*
 * Shows the loading dialog; SharingManager posts it to the UI thread before handing the shared
 * intent to SharingCallback.
 */
package com.rensario.encchat.main.sharingapp;

import com.rensario.encchat.ui.screen.LoadingScreen;

class ShowDialogRunnable implements Runnable {
    final SharingManager manager;
    final LoadingScreen dialog;
    
    ShowDialogRunnable(SharingManager manager, LoadingScreen dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        dialog.showDialog();
    }
}
