/*
 * Worker-thread body of TransactionHistory's load: it fetches the list, hides the loading screen
 * and hands a non-empty list to the UI, since empty results were already reported by
 * fetchTransactions.
 */
package com.rensario.encchat.celcom;

class TransactionLoadRunnable implements Runnable {
    final TransactionHistory history;
    
    TransactionLoadRunnable(final TransactionHistory history) {
        this.history = history;
    }
    
    @Override
    public void run() {
        final TransactionList transactionList = this.history.fetchTransactions();
        this.history.hideLoading();
        if (!transactionList.isEmpty()) {
            this.history.showTransactions(transactionList);
        }
    }
}
