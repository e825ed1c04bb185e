/*
 * Reports only the first purchase and its result to the single listener, so the task's list must
 * hold at least one purchase.
 */
package com.rensario.pro.payment;

import java.util.List;

class ConsumeSingleCallback implements Runnable {
    final ConsumeMultiTask task;
    final List results;

    ConsumeSingleCallback(ConsumeMultiTask value, List rs) {
        this.task = value;
        this.results = rs;
    }

    public void run() {
        this.task.singleListener.onConsumeFinished((Purchase) this.task.purchases.get(0), (IabResult) this.results.get(0));
    }
}
