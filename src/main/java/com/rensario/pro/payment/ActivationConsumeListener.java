/*
 * Ends the activation screen once a purchase has been consumed. It logs the result, then sets
 * RESULT_OK with an empty intent and finishes the activity, whether consumption succeeded or
 * failed.
 */
package com.rensario.pro.payment;

import android.app.Activity;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

class ActivationConsumeListener implements ConsumeFinishedListener {
    final Activation_IAP activity;

    ActivationConsumeListener(Activation_IAP value) {
        this.activity = value;
    }

    public void onConsumeFinished(Purchase purchase, IabResult result) {
        AppLogger.logInfo("Activation_IAP","Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (result.isSuccess()) {
            AppLogger.logInfo("Activation_IAP", "Consumption successful. Provisioning.");
            Intent intent = new Intent();
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        } else {
            this.activity.complain("Error while consuming: " + result);
            Intent intent = new Intent();
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
        }
        AppLogger.logInfo("Activation_IAP","End consumption flow.");
    }
}
