/*
 * Setup callback for IabActivity. On success it queries the inventory with the activity's
 * setupListener; on failure it only calls complain. Unlike the activation version, it never sets a
 * ready flag.
 */
package com.rensario.pro.payment;

import com.rensario.encchat.util.AppLogger;

class IabSetupListener implements SetupFinishedListener {
    final IabActivity activity;

    IabSetupListener(IabActivity value) {
        this.activity = value;
    }

    public void onIabSetupFinished(IabResult result) {
        AppLogger.logInfo("IabActivity", "Setup finished.");
        if (result.isSuccess()) {
            AppLogger.logInfo("JuzCoins", "Setup successful. Querying inventory.");
            this.activity.billingHelper.queryInventoryAsync(this.activity.setupListener);
            return;
        }
        this.activity.complain("Problem setting up in-app billing: " + result);
    }
}
