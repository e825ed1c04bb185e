package com.rensario.pro.payment;

import java.util.List;

/**
 * Callback for a batch consume, given the purchases and their results.
 */
public interface ConsumeMultiFinishedListener {
    void onConsumeMultiFinished(List<Purchase> list, List<IabResult> list2);
}
