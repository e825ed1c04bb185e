package com.rensario.pro.payment;

import android.app.Activity;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

/**
 * After a purchase, checks canConsume. If it passes, waits about one second and finishes the
 * activation screen with RESULT_OK and an empty intent; otherwise it shows the error popup.
 */
class PostPurchaseRunnable implements Runnable {
    final Activation_IAP activity;
    final Purchase purchase;

    PostPurchaseRunnable(Activation_IAP value, Purchase purchase) {
        this.activity = value;
        this.purchase = purchase;
    }

    public void run() {
        if (this.activity.canConsume(this.purchase)) {
            try {
                // An interrupt during this pause is ignored, and the activity still finishes.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            Intent intent = new Intent();
            this.activity.setResult(Activity.RESULT_OK, intent);
            this.activity.finish();
            return;
        }
        AppLogger.logInfo("Activation_IAP", "confirmationBeforeConsume_noThread 1111");
        this.activity.displayPopupError();
        AppLogger.logInfo("Activation_IAP", "22222222222222222222222");
    }
}
