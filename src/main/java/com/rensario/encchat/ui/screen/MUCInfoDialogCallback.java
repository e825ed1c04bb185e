/*
 * Mode-selection callback for the info screen: only a choice of 1 starts a MemberTask, with
 * argument 1, on the shared thread pool.
 */
package com.rensario.encchat.ui.screen;

import android.os.AsyncTask;

import com.rensario.encchat.ui.emoji.ModeSelectionListener;

class MUCInfoDialogCallback implements ModeSelectionListener {
    final MUCInfoScreen screen;

    MUCInfoDialogCallback(MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onModeSelected(int result) {
        if (result == 1) {
            new MemberTask(this.screen).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        }
    }
}
