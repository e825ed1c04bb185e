/*
 * Wraps BillingService calls and reports each outcome as an IabResult. startSetup,
 * queryInventoryAsync and launchPurchaseFlow call the service on the caller's thread and post only
 * the listener call to the main-thread handler, while the consume methods run ConsumeMultiTask on
 * a new thread. A purchase flow stores requestCode and purchaseListener, and handleActivityResult
 * answers only a result that matches them. asyncOperation holds the name of the operation under
 * way between startAsyncOperation and endAsyncOperation.
 */
package com.rensario.pro.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.rensario.encchat.util.AppLogger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's helper over the store's in-app billing service: set-up, inventory, purchase flows and
 * consumption. Results reach the listeners on the main thread, one asynchronous operation at a time.
 */
public class BillingHelper {
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    static final String TAG = "BillingHelper";
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Context context;
    private final String publicKey;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean debugLogging;
    private String asyncOperation;
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;
    QueryInventoryListener listener;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper holds no activity alive.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupFinishedListener setupListener) {
        final int response = BillingService.isBillingSupported(ITEM_TYPE_INAPP);
        // Only RESULT_OK for in-app items counts as set up; the support check runs now, and only
        // the listener call waits for the main thread.
        setupDone = response == BillingService.RESULT_OK;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupListener.onIabSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing unavailable."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryListener queryListener) {
        startAsyncOperation("refresh inventory");
        this.listener = queryListener;
        Inventory inventory = new Inventory();
        // The result stays at code 0 unless parsing a purchase throws.
        IabResult result = new IabResult(0, "Inventory refresh successful.");
        try {
            for (String type : new String[]{ITEM_TYPE_INAPP, ITEM_TYPE_SUBS}) {
                for (String[] owned : BillingService.getPurchases(type)) {
                    // Each owned entry needs at least three strings: indices 1 and 2 go into the
                    // Purchase, and index 0 is not read.
                    inventory.addPurchase(new Purchase(type, owned[1], owned[2]));
                }
            }
        } catch (JSONException e) {
            // Purchases added before the failure stay in the inventory, which is still posted,
            // with the result changed to -1002.
            result = new IabResult(-1002, "Bad purchase data: " + e.getMessage());
        }
        // The operation ends before the post, so the listener may start another one from its
        // callback.
        endAsyncOperation();
        handler.post(new InventoryCallback(this, result, inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, payload);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        launchPurchaseFlow(activity, sku, ITEM_TYPE_SUBS, requestCode, listener, payload);
    }

    private void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                    PurchaseFinishedListener listener, String payload) {
        startAsyncOperation("launchPurchaseFlow");
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        int response = BillingService.buy(sku, itemType, payload);
        log("buy " + sku + " (" + itemType + "): response " + response);
        // The response from buy goes straight into handleActivityResult. RESULT_USER_CANCELED
        // becomes RESULT_CANCELED and gives -1005, while any other code goes in as RESULT_OK under
        // RESPONSE_CODE. Example: a non-OK code comes back as that code, and RESULT_OK gives -1008
        // with a null purchase.
        handleActivityResult(requestCode, response == BillingService.RESULT_USER_CANCELED ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(RESPONSE_CODE, response));
    }

    /**
     * Returns false for a request code that is not the running purchase flow's, so the caller
     * handles it itself.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different code, or no flow waiting (none launched, already answered or disposed),
        // returns false.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        final PurchaseFinishedListener listener = purchaseListener;
        // Clearing the listener first makes a repeated result for the same code return false
        // instead of reporting twice.
        purchaseListener = null;
        endAsyncOperation();
        // With no data or no RESPONSE_CODE extra, the response is taken as RESULT_OK.
        int response = data != null ? data.getIntExtra(RESPONSE_CODE, BillingService.RESULT_OK) : BillingService.RESULT_OK;
        final IabResult result = resultCode != Activity.RESULT_OK
                ? new IabResult(-1005, "User canceled.")
                : response != BillingService.RESULT_OK
                ? new IabResult(response, "Problem purchasing item.")
                : new IabResult(-1008, "No purchase data.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
        return true;
    }

    void consume(Purchase purchase) throws IabException {
        // Any response other than RESULT_OK becomes an IabException carrying that code and the
        // sku.
        int response = BillingService.consume(purchase.getPurchaseToken());
        if (response != BillingService.RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    public void consumeAsync(Purchase purchase, ConsumeFinishedListener consumeListener) {
        startAsyncOperation("consume");
        new Thread(new ConsumeMultiTask(this, Collections.singletonList(purchase), consumeListener, handler, null)).start();
    }

    public void consumeMultiAsync(List<Purchase> purchases, ConsumeMultiFinishedListener consumeListener) {
        startAsyncOperation("consume");
        // The list is copied, so the caller may change its own list while the thread runs.
        new Thread(new ConsumeMultiTask(this, new ArrayList<Purchase>(purchases), null, handler, consumeListener)).start();
    }

    private synchronized void startAsyncOperation(String operation) {
        // A clash is only logged; the new name replaces the old one.
        if (asyncOperation != null) {
            log("Can't start " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    public synchronized void endAsyncOperation() {
        asyncOperation = null;
    }

    public void dispose() {
        setupDone = false;
        listener = null;
        purchaseListener = null;
    }

    private void log(String message) {
        if (debugLogging) {
            AppLogger.logDebug(TAG, message);
        }
    }
}
