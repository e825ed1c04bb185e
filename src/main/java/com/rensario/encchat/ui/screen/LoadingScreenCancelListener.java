/*
 * Forwards a cancel of the progress dialog to the owning LoadingScreen's onCancelled.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class LoadingScreenCancelListener implements DialogInterface.OnCancelListener {
    final LoadingScreen loadingScreen;

    LoadingScreenCancelListener(LoadingScreen loadingScreen) {
        this.loadingScreen = loadingScreen;
    }

    public void onCancel(DialogInterface dialog) {
        loadingScreen.onCancelled();
    }
}
