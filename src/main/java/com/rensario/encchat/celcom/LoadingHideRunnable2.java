package com.rensario.encchat.celcom;

class LoadingHideRunnable2 implements Runnable {
    final TransactionHistory history;
    
    LoadingHideRunnable2(final TransactionHistory history) {
        this.history = history;
    }
    
    @Override
    public void run() {
        // Only posted when loadingDialog is non-null; see hideLoading.
        this.history.loadingDialog.dismissDialog();
    }
}
