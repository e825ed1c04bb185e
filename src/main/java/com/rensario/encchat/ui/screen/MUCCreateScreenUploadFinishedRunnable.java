/*
 * UI-thread step run after a photo is picked: it shows the upload spinner if the layout has one
 * and moves focus to the hidden input field.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class MUCCreateScreenUploadFinishedRunnable implements Runnable {
    final MUCCreateScreenUploadCallback callback;

    MUCCreateScreenUploadFinishedRunnable(MUCCreateScreenUploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.callback.screen.uploadProgressBar != null) {
            this.callback.screen.uploadProgressBar.setVisibility(View.VISIBLE);
        }
        this.callback.screen.hiddenInput.requestFocus();
    }
}
