package com.rensario.pro.payment;

/**
 * Callback that receives the result of billing setup.
 */
public interface SetupFinishedListener {
    void onIabSetupFinished(IabResult iabResult);
}
