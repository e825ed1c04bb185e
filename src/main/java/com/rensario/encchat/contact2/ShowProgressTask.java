/*
 * Shows the loading dialog on the UI thread, creating it the first time and reusing it for later
 * searches and requests.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.ui.screen.LoadingScreen;

class ShowProgressTask implements Runnable {
    private final MaskingIdFragment fragment;

    ShowProgressTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        // The instance is built once and kept on the fragment, so HideProgressTask dismisses the
        // same dialog.
        if (fragment.progressScreen == null) {
            fragment.progressScreen = new LoadingScreen(fragment.activity);
            fragment.progressScreen.enableCancel();
            fragment.progressScreen.setCancelable(false);
        }

        fragment.progressScreen.showDialog();
    }
}
