/*
 * Runnable posted by ConsumeMultiTask that hands the task's whole purchase list and the matching
 * per-purchase results to its multi listener.
 */
package com.rensario.pro.payment;

import java.util.List;

class ConsumeMultiCallback implements Runnable {
    final ConsumeMultiTask task;
    final List results;

    ConsumeMultiCallback(ConsumeMultiTask value, List rs) {
        this.task = value;
        this.results = rs;
    }

    public void run() {
        this.task.multiListener.onConsumeMultiFinished(this.task.purchases, this.results);
    }
}
