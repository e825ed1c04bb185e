/*
 * Reacts to billing setup on the activation screen. On success it starts an inventory query with
 * the activity's setupListener and marks the process ready. On failure it only calls complain and
 * leaves the ready flag unset.
 */
package com.rensario.pro.payment;

import com.rensario.encchat.util.AppLogger;

class ActivationSetupListener implements SetupFinishedListener {
    final Activation_IAP activity;

    ActivationSetupListener(Activation_IAP value) {
        this.activity = value;
    }

    public void onIabSetupFinished(IabResult result) {
        AppLogger.logInfo("Activation_IAP", "Setup finished.");
        if (result.isSuccess()) {
            AppLogger.logInfo("Activation_IAP", "Setup successful. Querying inventory.");
            this.activity.billingHelper.queryInventoryAsync(this.activity.setupListener);
            this.activity.setProcessReady(true);
            return;
        }
        this.activity.complain("Problem setting up in-app billing: " + result);
    }
}
