/*
 * Dismisses TransactionHistory's loading screen on the UI thread; hideLoading posts it only when
 * loadingDialog is non-null.
 */
package com.rensario.encchat.celcom;

class HistoryLoadingHideRunnable implements Runnable {
    final TransactionHistory history;
    
    HistoryLoadingHideRunnable(final TransactionHistory history) {
        this.history = history;
    }
    
    @Override
    public void run() {
        this.history.loadingDialog.dismissDialog();
    }
}
