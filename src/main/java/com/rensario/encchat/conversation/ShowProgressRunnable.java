/*
 * Creates and shows a LoadingScreen and stores it in the VideoDecryptTask, whose
 * playDecryptedVideo later dismisses that same dialog.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.ui.screen.LoadingScreen;

class ShowProgressRunnable implements Runnable {
    final VideoDecryptTask task;

    ShowProgressRunnable(VideoDecryptTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.progressDialog = new LoadingScreen(task.activity.context);
        task.progressDialog.showDialog();
    }
}
