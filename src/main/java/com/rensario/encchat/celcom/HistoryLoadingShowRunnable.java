/*
 * Runs on the UI thread, creating TransactionHistory's loading screen on first use and showing it.
 * The instance stays in loadingDialog, so later shows and hides reuse it.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.ui.screen.LoadingScreen;

class HistoryLoadingShowRunnable implements Runnable {
    final TransactionHistory history;
    
    HistoryLoadingShowRunnable(final TransactionHistory history) {
        this.history = history;
    }
    
    @Override
    public void run() {
        if (this.history.loadingDialog == null) {
            this.history.loadingDialog = new LoadingScreen(this.history);
        }
        this.history.loadingDialog.showDialog();
    }
}
