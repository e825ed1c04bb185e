/*
 * Shows a prepared StatusDialogBuilder when run; TransactionHistory posts it through runOnUiThread
 * so that dialogs built on its worker thread appear on the UI thread.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ShowDialogOnUiRunnable implements Runnable {
    final TransactionHistory history;
    final StatusDialogBuilder dialog;
    
    ShowDialogOnUiRunnable(final TransactionHistory history, final StatusDialogBuilder dialog) {
        this.history = history;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        this.dialog.show();
    }
}
