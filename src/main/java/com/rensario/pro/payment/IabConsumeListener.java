package com.rensario.pro.payment;

import com.rensario.encchat.util.AppLogger;

/**
 * The test purchase screen stays open after a consumption; a failed one is reported through
 * complain.
 */
class IabConsumeListener implements ConsumeFinishedListener {
    final IabActivity activity;

    IabConsumeListener(IabActivity value) {
        this.activity = value;
    }

    public void onConsumeFinished(Purchase purchase, IabResult result) {
        AppLogger.logInfo("IabActivity", "Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (result.isFailure()) {
            this.activity.complain("Error while consuming: " + result);
        }
    }
}
