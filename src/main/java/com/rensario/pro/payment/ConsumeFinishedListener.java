package com.rensario.pro.payment;

/**
 * Callback that receives one purchase and the result of consuming it.
 */
public interface ConsumeFinishedListener {
    void onConsumeFinished(Purchase purchase, IabResult iabResult);
}
