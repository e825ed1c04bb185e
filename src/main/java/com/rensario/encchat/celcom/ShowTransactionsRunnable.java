/*
 * Runs on the UI thread, replacing the history adapter's list with the fetched transactions and
 * notifying the adapter so the ListView redraws.
 */
package com.rensario.encchat.celcom;

class ShowTransactionsRunnable implements Runnable {
    final TransactionHistory history;
    final TransactionList transactions;
    
    ShowTransactionsRunnable(final TransactionHistory history, final TransactionList transactions) {
        this.history = history;
        this.transactions = transactions;
    }
    
    @Override
    public void run() {
        this.history.historyAdapter.setTransactions(this.transactions);
        this.history.historyAdapter.notifyDataSetChanged();
    }
}
