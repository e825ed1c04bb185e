/*
 * Opens PaymentScreenFragment through ActivityLauncher with a bundle holding the account key from
 * ActivationUtility and IS_EXPIRED set to false.
 */
package com.rensario.encchat.app;

import android.os.Bundle;
import android.view.View;

import com.rensario.encchat.celcom.ActivityLauncher;

import enc.dallas.krypto.activation.ActivationUtility;
import enc.dallas.krypto.activation.PaymentScreenFragment;

class PaymentClickListener implements android.view.View.OnClickListener {
        final MainActivity activity;

        PaymentClickListener(MainActivity a) {
            activity = a;
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            ActivationUtility activationUtility = new ActivationUtility(activity);

            String url = activationUtility.getAccountKey();
            // The account key itself is stored under the "URL" key; no address is built here.
            bundle.putString("URL", url);
            bundle.putBoolean("IS_EXPIRED", false);
            ActivityLauncher.start(activity, PaymentScreenFragment.class, bundle);
        }
    }
