/*
 * Payment options screen for an account that must pay or has expired. onCreate wires the click
 * listeners, hides the multi-bonus view and shows the downgrade controls only for the PRO edition.
 * Each onResume reads the stored AccountStatus and intent extras to decide expiry and the web
 * payment URL. When the account is expired or its status is "0", Up navigation is disabled, and on
 * the first pass only a promo or account-expired dialog is shown. The Krypto code, in-app purchase
 * and web purchase buttons each require a network and show a no-connection dialog otherwise. Their
 * results either confirm the purchase or open MainActivity. Leaving needs two back presses within
 * two seconds.
 */
package enc.dallas.krypto.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.SettingsPreference;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.ui.screen.PinBlockSettingsScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.pro.payment.Activation_IAP;
import com.rensario.encchat.util.AppLogger;
import enc.dallas.edition.AppEdition;
import enc.dallas.krypto.promo.PromoEvents;
import enc.dallas.krypto.promo.PromoListener;

public class PaymentScreenFragment extends com.actionbarsherlock.app.SherlockFragmentActivity {

    private SettingsPreference settingsStore;
    private RelativeLayout accountInfoLayout;
    private TextView multiBonusesView;
    /**
     * Set in onResume, from the extend-trial extra or the IS_EXPIRED extra.
     */
    private boolean isExpired = false;
    /**
     * Request codes matched in onActivityResult to tell a purchase result from a Krypto code
     * result.
     */
    private final int REQUEST_PURCHASE = 2001;
    private final int REQUEST_KRYPTO_CODE = 2014;
    public static final int REQUEST_CODE_EXPIRED = 2017;
    /**
     * When null, uif_webPurchase falls back to the stored other-payment URL.
     */
    private String webUrl = null;
    /**
     * True only until the first onResume or onPause clears it, so a promo or expired dialog
     * appears at most once per instance.
     */
    private boolean shouldPrompt = true;
    private boolean isExtendTrial = false;
    private PromoListener trialCallback = new PaymentChoiceHandler(this);
    private View.OnClickListener multiBonusesClickListener = new PaymentOptionClickListener(this);
    private View.OnClickListener accountInfoClickListener = new AccountInfoClickListener(this);

    /**
     * Both views must exist in the layout. LITE hides them, PRO shows them and attaches the click
     * listener, and any other edition leaves them as the layout declares.
     */
    private void setupDowngradeButton() {

        View downgradeButton = findViewById(R.id.btn_downgrade);
        View downgradeLabel = findViewById(R.id.textView8);

        if (downgradeButton != null && downgradeLabel != null) {
            switch (AppEdition.getEdition()) {
                case LITE:
                    downgradeButton.setVisibility(View.GONE);
                    downgradeLabel.setVisibility(View.GONE);
                    break;
                case PRO:
                    downgradeButton.setVisibility(View.VISIBLE);
                    downgradeLabel.setVisibility(View.VISIBLE);
                    downgradeButton.setOnClickListener(new PaymentScreenClickListener(this));
                    break;
            }
        }

    }

    /**
     * Cannot be cancelled, so the OK button is the only way to close it.
     */
    final void showAccountExpiredDialog() {
        final StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(102, this);
        statusDialogBuilder.setMessage(R.string.account_expired);
        statusDialogBuilder.setCancelable(false);
        statusDialogBuilder.setPositiveButton(R.string.ok, new DialogNoOpClickListener(this));
        statusDialogBuilder.show();
    }

    /**
     * Set by the first back press and cleared two seconds later by a posted Runnable.
     */
    boolean backPressedOnce = false;

    /**
     * Records in the settings that the payment screen opened PIN block settings, then starts that
     * screen.
     */
    private void openPinBlockSettings() {
        settingsStore.setStatusPaymentScreen(true);
        Intent ic = new Intent(this, PinBlockSettingsScreen.class);
        ic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ic.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(ic);
    }

    /**
     * Counts the network as available whenever any active network info exists; its connected state
     * is not checked.
     */
    private boolean isNetworkAvailable() {
        boolean netInfo = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        netInfo = activeNetwork != null;
        return netInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is checked separately. A successful purchase shows a non-cancelable
        // confirmation dialog.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PURCHASE) {
            StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(100, this);
            statusDialogBuilder.setMessage(getApplicationContext().getResources().getString(R.string.dialog_IAPDone));
            statusDialogBuilder.setCancelable(false);
            statusDialogBuilder.setPositiveButton(R.string.dialog_ok, new PaymentDialogDismissSecondListener(this));
            statusDialogBuilder.show();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_KRYPTO_CODE) {
            // Opens MainActivity after a successful code activation but does not finish this
            // screen.
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // On a second press within the window, it broadcasts an XMPP refresh with mode
        // INVALID_POSITION to MainActivity and finishes.
        if (backPressedOnce) {
            super.onBackPressed();
            Bundle bundle = new Bundle();
            bundle.putInt("mode", MainActivity.INVALID_POSITION);
            LocalBroadcastHelper.getInstance().sendBroadcast(this, MainActivity.XMPP_REFRESH_ACTION, bundle);
            finish();
            return;
        }

        // For example, presses at 0 s and 1.5 s exit. Presses at 0 s and 2.5 s just show the toast
        // twice, because the flag was reset at 2 s.
        this.backPressedOnce = true;
        Toast.makeText(this, R.string.quit_app_confirm, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Resets the static expired state shared through ActivationRunner each time this screen is
        // created.
        ActivationRunner.expiredState = 0;
        setContentView(R.layout.fragment_payment_screen);
        setTitle(R.string.screenTitle_paymentOption);
        settingsStore = new SettingsPreference(this);
        accountInfoLayout = (RelativeLayout) findViewById(R.id.rl_check_account_info);
        multiBonusesView = (TextView) findViewById(R.id.btn_multi_bonuses);
        multiBonusesView.setOnClickListener(multiBonusesClickListener);
        accountInfoLayout.setOnClickListener(accountInfoClickListener);
        // Hidden here and only made visible in onResume when more than one promo event exists.
        multiBonusesView.setVisibility(View.GONE);

        setupDowngradeButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Cleared so that returning from another screen does not prompt again.
        shouldPrompt = false;
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
        AccountStatus status = AccountStatus.loadFromPreferences(this);
        // The extend-trial extra takes priority. It uses the stored payment URL, forces the
        // expired state and suppresses the prompt; otherwise the URL and expiry come from the
        // extras.
        isExtendTrial = getIntent().getBooleanExtra("Bundle_Extend_Trial", false);
        if (isExtendTrial) {
            webUrl = status.getPaymentUrl();
            isExpired = true;
            shouldPrompt = false;
        } else {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                webUrl = b.getString("URL");
                isExpired = b.getBoolean("IS_EXPIRED", false);
            }
        }
        // With the account blocked, the promo count picks the view. With 0 the expired dialog
        // appears, with 1 the promo dialog appears and the multi-bonus view stays hidden, and with
        // 3 both the multi-bonus view and the promo dialog appear. Dialogs show only while
        // shouldPrompt is still true.
        if (isExpired || (status != null && "0".equalsIgnoreCase(status.getActualStatus()))) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            PromoEvents promoEvents = new PromoEvents();
            int promos = promoEvents.getEventCount((Context) this);
            if (promos == 1) {
                multiBonusesView.setVisibility(View.GONE);
                if (shouldPrompt) {
                    promoEvents.showPromoDialogWithListener(this, trialCallback);
                }
            } else if (promos > 1) {
                multiBonusesView.setVisibility(View.VISIBLE);
                if (shouldPrompt) {
                    promoEvents.showPromoDialogWithListener(this, trialCallback);
                }
            } else {
                multiBonusesView.setVisibility(View.GONE);
                if (shouldPrompt) {
                    showAccountExpiredDialog();
                }
            }
        }
        // Cleared after the first pass so later resumes update the views without showing dialogs.
        shouldPrompt = false;
    }

    /**
     * A successful result opens MainActivity through onActivityResult.
     */
    public void uif_kryptoCode(View v) {
        if (this.isNetworkAvailable()) {
            startActivityForResult(new Intent(this, KryptoCodeActivation.class), REQUEST_KRYPTO_CODE);
        } else {
            StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(102, this);
            statusDialogBuilder.setMessage(getResources().getString(R.string.no_connection));
            statusDialogBuilder.setPositiveButton(R.string.ok, new PaymentDialogDismissAltListener(this));
            statusDialogBuilder.show();
        }
    }

    public void uif_purchase(View v) {
        //go In App purchase activation screen
        if (this.isNetworkAvailable()) {
            // A successful purchase result triggers the confirmation dialog in onActivityResult.
            startActivityForResult(new Intent(PaymentScreenFragment.this, Activation_IAP.class), REQUEST_PURCHASE);
            AppLogger.logInfo("PaymentScreenFragment", "uif_purchase-end");
        } else {
            StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(102, this);
            statusDialogBuilder.setMessage(getResources().getString(R.string.no_connection));
            statusDialogBuilder.setPositiveButton(R.string.ok, new PaymentDialogDismissListener(this));
            statusDialogBuilder.show();
        }
    }

    public void uif_webPurchase(View v) {
        if (isNetworkAvailable()) {
            // With no URL from the intent, the stored other-payment URL is opened. If that is null
            // or empty, the tap does nothing.
            if (webUrl == null) {
                String paymentURL = AccountStatus.loadFromPreferences(this.getApplicationContext()).getOthersPaymentUrl();
                if (paymentURL != null && paymentURL.length() > 0) {
                    Intent webIntent = new Intent(Intent.ACTION_VIEW);
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    webIntent.setData(Uri.parse(paymentURL));
                    startActivity(webIntent);
                }
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webIntent.setData(Uri.parse(webUrl));
                startActivity(webIntent);
            }
        } else {
            StatusDialogBuilder statusDialogBuilder = new StatusDialogBuilder(102, this);
            statusDialogBuilder.setMessage(getResources().getString(R.string.no_connection));
            statusDialogBuilder.setPositiveButton(R.string.ok, new PaymentDialogDismissOkListener(this));
            statusDialogBuilder.show();
        }
    }
}
