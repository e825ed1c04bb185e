/*
 * Runs the payment screen of an expired, signed-in account under Robolectric and drives the
 * promotion dialog it shows. The @Before method seeds the backend sign-in, the static promotion
 * switch and one stored campaign. openPromo then builds the screen and returns its dialog. Each
 * test clicks one dialog button, and awaitDialog polls the main looper until the expected alert
 * appears. The tests then check the stored campaign count and, where relevant, the account status.
 */
package enc.dallas.krypto.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.PaymentScreenFragment;
import stubs.api.Backend;
import stubs.api.BackendTestBase;

/**
 * The promo dialog as the payment screen of an expired account (seeded here, with one stored
 * campaign and the app's promotion switch on) offers it: accepting the trial extension reaches the
 * API, which refuses it, so the campaign stays and the user is told to try later; "later" leaves
 * the expired notice.
 */
@RunWith(RobolectricTestRunner.class)
public class LicencePromoTest extends BackendTestBase {
    @Before
    public void expiredAccountWithCampaign() throws Exception {
        // The api field is inherited from BackendTestBase; the sign-in stored below carries the
        // status built here.
        Backend.Account account = Backend.newAccount(api, "123456");
        AccountStatus status = new AccountStatus();
        // The refusal test reads this status back and expects it to report active, so changing the
        // value changes what that test proves.
        status.setStatus("1");
        Backend.storeSignIn(account, status);

        // The field is static, so the @After method resets it; otherwise it would stay on for
        // later tests loaded by the same class loader.
        AppConfig.IS_FIRST_RUN = true;
        PromoEvents events = new PromoEvents();
        // Puts the last showing at the epoch, long before now.
        events.setLastShownMillis(RuntimeEnvironment.getApplication(), 0);
        PromoCampaign campaign = new PromoCampaign("Extra week", 7);
        // 24 * 3600 * 1000 ms is 86,400,000 ms, so the campaign ends one day after setup runs.
        campaign.setToDateMillis(System.currentTimeMillis() + 24 * 3600 * 1000L);
        ArrayList<PromoCampaign> campaigns = new ArrayList<PromoCampaign>();
        campaigns.add(campaign);
        // This single stored campaign is the count of 1 that both tests expect afterwards.
        events.saveEvents(campaigns, RuntimeEnvironment.getApplication());
    }

    @After
    public void promotionsOff() {
        AppConfig.IS_FIRST_RUN = false;
    }

    private static Dialog openPromo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentScreenFragment.class)
                .putExtra("URL", "").putExtra("IS_EXPIRED", true);
        Robolectric.buildActivity(PaymentScreenFragment.class, intent).setup();
        // setup() takes the activity to visible; idling then runs any tasks it posted, such as
        // showing the dialog.
        ShadowLooper.idleMainLooper();
        Dialog promo = ShadowDialog.getLatestDialog();
        // getLatestDialog gives the most recently created dialog, which must still be showing.
        assertTrue(promo.isShowing());
        return promo;
    }

    private static void awaitDialog(int messageId) throws InterruptedException {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        // Up to 600 rounds of 100 ms, about a minute; each round idles the main looper so results
        // posted back from the API call can open their alert.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing alert whose message text equals the resource string counts; an alert
            // without a message is skipped.
            if (dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                    && message.equals(shadowOf(dialog).getMessage().toString())) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog: " + message);
    }

    @Test
    public void acceptedTrialExtensionIsRefused() throws Exception {
        openPromo().findViewById(R.id.btn_accept).performClick();

        awaitDialog(R.string.dialog_trylater);
        // The campaign is still stored after the refusal.
        assertEquals(1, new PromoEvents().getEventCount(RuntimeEnvironment.getApplication()));
        assertTrue(AccountStatus.loadFromPreferences(RuntimeEnvironment.getApplication()).isStatusActive());
    }

    @Test
    public void laterLeavesTheExpiredNotice() throws Exception {
        openPromo().findViewById(R.id.tv_later).performClick();

        awaitDialog(R.string.account_expired);
        assertEquals(1, new PromoEvents().getEventCount(RuntimeEnvironment.getApplication()));
    }
}
