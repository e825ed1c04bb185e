/*
 * Consumes a list of purchases one by one on the thread that runs it and collects one IabResult
 * per purchase, in the same order. It then ends the helper's async operation and posts the results
 * through the handler to whichever of the two listeners is non-null, possibly both.
 */
package com.rensario.pro.payment;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ConsumeMultiTask implements Runnable {
    final BillingHelper helper;
    final List purchases;
    final ConsumeFinishedListener singleListener;
    final Handler handler;
    final ConsumeMultiFinishedListener multiListener;

    ConsumeMultiTask(BillingHelper helper, List purchases, ConsumeFinishedListener singleListener, Handler handler,
            ConsumeMultiFinishedListener multiListener) {
        this.helper = helper;
        this.purchases = purchases;
        this.singleListener = singleListener;
        this.handler = handler;
        this.multiListener = multiListener;
    }

    @Override
    public void run() {
        List results = new ArrayList();
        Iterator iterator = this.purchases.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            try {
                this.helper.consume(purchase);
                results.add(new IabResult(0, "Successful consume of sku " + purchase.getSku()));
            } catch (IabException ex) {
                results.add(ex.getResult());
            }
        }
        this.helper.endAsyncOperation();
        if (this.singleListener != null) {
            this.handler.post(new ConsumeSingleCallback(this, results));
        }
        if (this.multiListener != null) {
            this.handler.post(new ConsumeMultiCallback(this, results));
        }
    }
}
