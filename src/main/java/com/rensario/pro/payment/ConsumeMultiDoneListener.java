/*
 * Batch-consume callback for the activation screen. It logs the purchases with their results and
 * marks the process ready, whether or not any single consume failed.
 */
package com.rensario.pro.payment;

import java.util.List;

import com.rensario.encchat.util.AppLogger;

class ConsumeMultiDoneListener implements ConsumeMultiFinishedListener {
    final Activation_IAP activity;

    ConsumeMultiDoneListener(Activation_IAP value) {
        this.activity = value;
    }

    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
        AppLogger.logInfo("Activation_IAP", "onConsumeMultiFinished:" + purchases + ":" + results);
        this.activity.setProcessReady(true);
    }
}
