/*
 * Seeds an expired account, opens the payment screen with IS_EXPIRED, waits for its expiry dialog
 * and clicks one of its buttons by visible text. Each path then runs the screen that button leads
 * to, either the activation code form or the in-app purchase list, and waits for an error dialog.
 * It expects no OK result and checks the stored status again. The third test pre-loads an owned
 * purchase, so the purchase screen has something to verify without any product being clicked.
 */
package enc.dallas.krypto.activation;

import static com.rensario.encchat.celcom.LicenceSignUpTest.assertDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.vending.billing.BillingService;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.pro.payment.Activation_IAP;
import com.rensario.pro.payment.SkuAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import stubs.api.Backend;
import stubs.api.BackendTestBase;

/**
 * The payment screen as the start check opens it for an expired account (seeded here): the
 * activation code and the in-app purchase both reach their services and are refused, and the
 * account stays expired.
 */
@RunWith(RobolectricTestRunner.class)
public class LicencePaymentTest extends BackendTestBase {
    @Before
    public void expiredAccount() throws Exception {
        // The account is created, given status 1 and stored as the signed-in account before any
        // screen opens.
        Backend.Account account = Backend.newAccount(api, "123456");
        AccountStatus status = new AccountStatus();
        status.setStatus("1");
        Backend.storeSignIn(account, status);
        AppPreferences.initInstance(RuntimeEnvironment.getApplication()).setBlockPinSatay(account.pin);
    }

    /**
     * Polls up to 600 times with 100 ms sleeps, about a minute in all, draining the main looper on
     * each pass. Replies come from background threads and their dialogs are posted to that looper.
     * A dialog counts only when it is showing and its message equals the given string; otherwise
     * an AssertionError names the missing message.
     */
    static AlertDialog awaitDialog(Activity activity, int messageId) throws InterruptedException {
        String message = activity.getString(messageId);
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                    && message.equals(shadowOf(dialog).getMessage().toString())) {
                return dialog;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog: " + message);
    }

    private static PaymentScreenFragment openExpired() throws InterruptedException {
        // The screen is opened with an empty URL and IS_EXPIRED true, and is returned only once
        // the account_expired dialog shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentScreenFragment.class)
                .putExtra("URL", "").putExtra("IS_EXPIRED", true);
        PaymentScreenFragment payment = Robolectric.buildActivity(PaymentScreenFragment.class, intent).setup().get();
        awaitDialog(payment, R.string.account_expired);
        return payment;
    }

    private static Intent click(Activity activity, int textId) {
        ArrayList<View> views = new ArrayList<View>();
        // Finds views by their displayed text. The first match must be drawn before it is clicked,
        // and the intent it starts is returned.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        assertDrawn(views.get(0), textId);
        views.get(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void stillExpired() {
        // Reloads the status from preferences, so the check sees what the screens stored rather
        // than the object seeded in setup.
        AccountStatus status = AccountStatus.loadFromPreferences(RuntimeEnvironment.getApplication());
        assertTrue(status.isStatusActive());
    }

    @Test
    public void activationCodeIsRefused() throws Exception {
        Intent next = click(openExpired(), R.string.ok_button_krypto_code);
        assertEquals(KryptoCodeActivation.class.getName(), next.getComponent().getClassName());

        KryptoCodeActivation activation = Robolectric.buildActivity(KryptoCodeActivation.class, next).setup().get();
        ((EditText) activation.findViewById(R.id.edt_krypto_code)).setText("CODE-1234");
        activation.findViewById(R.id.btn_submit_krypto_code).performClick();

        awaitDialog(activation, R.string.ok_text_invalid_krypto_code);
        assertFalse(activation.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        stillExpired();
    }

    @Test
    public void inAppPurchaseEndsUnpaid() throws Exception {
        Intent next = click(openExpired(), R.string.ok_button_in_app_purchase);
        assertEquals(Activation_IAP.class.getName(), next.getComponent().getClassName());

        Activation_IAP purchase = Robolectric.buildActivity(Activation_IAP.class, next).setup().get();
        ListView list = (ListView) purchase.findViewById(R.id.purchaseItemListView);
        // Waits up to 600 passes for the product list to load, draining the main looper between
        // sleeps.
        for (int i = 0; i < 600 && (list.getAdapter() == null || list.getAdapter().isEmpty()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        SkuAdapter products = (SkuAdapter) list.getAdapter();
        // Building row 0 is what fills the adapter's holder, whose purchase button is then
        // clicked.
        products.getView(0, null, list);
        products.holder.purchaseButton.performClick();

        awaitDialog(purchase, R.string.IAP_GENERAL_ERROR);
        assertFalse(purchase.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
        stillExpired();
    }

    @Test
    public void ownedPurchaseIsVerifiedAndRefused() throws Exception {
        // Adds an owned purchase with token token-1 before the purchase screen opens.
        BillingService.addPurchase("inapp", "{\"orderId\":\"order-1\",\"packageName\":\"com.rensario.encchat.app\","
                + "\"productId\":\"subscription.12months\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"developerPayload\":\"\",\"purchaseToken\":\"token-1\"}", "signature");
        Intent next = click(openExpired(), R.string.ok_button_in_app_purchase);

        try {
            Activation_IAP purchase = Robolectric.buildActivity(Activation_IAP.class, next).setup().get();
            awaitDialog(purchase, R.string.IAP_GENERAL_ERROR);
            assertNotEquals(Activity.RESULT_OK, shadowOf(purchase).getResultCode());
            stillExpired();
        } finally {
            // The seeded purchase is consumed by its token whether or not the assertions pass.
            BillingService.consume("token-1");
        }
    }
}
