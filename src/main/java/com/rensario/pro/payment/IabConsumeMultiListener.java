/*
 * Receives the end of a batch consumption, logs the purchases and their results, and marks the
 * purchase screen ready again, whether or not any consumption failed.
 */
package com.rensario.pro.payment;

import java.util.List;

import com.rensario.encchat.util.AppLogger;

class IabConsumeMultiListener implements ConsumeMultiFinishedListener {
    final IabActivity activity;

    IabConsumeMultiListener(IabActivity value) {
        this.activity = value;
    }

    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        AppLogger.logInfo("IabActivity", "onConsumeMultiFinished:" + purchases + ":" + results);
        this.activity.setProcessReady(true);
    }
}
