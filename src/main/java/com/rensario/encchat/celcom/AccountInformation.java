/*
 * Shows the stored account details (device name, masking ID, subscription start and end times, and
 * status) and offers a transaction history action. initViews inflates the layout and hides the
 * subscription rows in the LITE edition. Each onResume fills the views from the AccountStatus
 * saved in preferences and then starts an AccountRefreshTask. The history item opens
 * TransactionHistory only when a network connection is present; otherwise a toast is shown.
 */
package com.rensario.encchat.celcom;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.ui.screen.LoadingScreen;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;
import enc.dallas.krypto.activation.AccountStatus;
import enc.dallas.krypto.activation.ActivationState;
import enc.dallas.krypto.activation.ActivationUtility;

public class AccountInformation extends BaseActivity {

    private TextView maskingIdText;

    private TextView deviceNameText;

    private TextView startTimeText;

    private TextView endTimeText;

    private TextView accountStatusText;

    private LoadingScreen loadingDialog;

    /**
     * Id of the transaction history menu item. It is a final field with a constant initializer,
     * which lets it serve as a case label in onOptionsItemSelected.
     */
    private final int transactionHistoryMenuId = 11;



    /**
     * Only the LITE edition changes the layout; every other edition keeps all rows visible.
     */
    private void applyLicenseLayout() {

        EditionType edition = AppEdition.getEdition();

        switch (edition) {
            case LITE:
                hideSubscriptionRows();
                break;

            default:
                break;
        }
    }

    private void hideSubscriptionRows() {

        // The null checks let this run against a layout that lacks either row.
        View subscriptionPeriodRow = findViewById(R.id.rl_subscription_period);
        if (subscriptionPeriodRow != null) {
            subscriptionPeriodRow.setVisibility(View.GONE);
        }

        View accountStatusRow = findViewById(R.id.rl_account_status);
        if (accountStatusRow != null) {
            accountStatusRow.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is created on the first call and reused on later ones; hideLoading does nothing
     * while it is still null.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingScreen(this);
            loadingDialog.enableCancel();
            loadingDialog.setCancelable(false);
        }

        loadingDialog.showDialog();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        com.actionbarsherlock.view.MenuItem transactionHistoryAction = menu.add(0, transactionHistoryMenuId,
                1, getResources().getString(R.string.transaction_history));
        transactionHistoryAction.setShowAsAction(12);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The layout must be set before the findViewById calls below. applyLicenseLayout runs last
        // because it looks up rows inside this layout.
        setContentView(R.layout.activity_account_information);
        this.maskingIdText = (TextView) findViewById(R.id.tvMaskingID);
        this.deviceNameText = (TextView) findViewById(R.id.tvDeviceName);
        this.startTimeText = (TextView) findViewById(R.id.tvStartTime);
        this.endTimeText = (TextView) findViewById(R.id.tvEndTime);
        this.accountStatusText = (TextView) findViewById(R.id.tvAccountStatus);

        applyLicenseLayout();
    }

    @Override
    protected void initContent() {

    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case transactionHistoryMenuId:
                checkConnectionAndOpenHistory();
                break;
        }

        // Returns true for every item, including ids that neither case handles, so the superclass
        // never sees a selection.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cached values fill the screen first, and then the refresh task is started.
        populateAccountDetails();
        new AccountRefreshTask(this).execute();
    }

    /**
     * Reads the AccountStatus saved in preferences. When none is stored it returns before touching
     * any view, so the fields keep whatever text they already had.
     */
    final void populateAccountDetails() {

        AccountStatus accountStatus = AccountStatus.loadFromPreferences(getApplicationContext());
        if (accountStatus == null) {
            return;
        }
        deviceNameText.setText(accountStatus.getDeviceName());
        maskingIdText.setText(accountStatus.getMaskingId());
        accountStatusText.setText(accountStatus.getStatus());

        String endTimeString = accountStatus.getSubEndTimestamp();
        // Both subscription timestamps are passed through TimeStampFormatter.utcToLocalDateTime
        // before display.
        String timestamp = TimeStampFormatter.getInstance().utcToLocalDateTime(endTimeString);
        endTimeText.setText(timestamp);

        String timestampStart = accountStatus.getSubStartTimestamp();
        String timeStart = TimeStampFormatter.getInstance().utcToLocalDateTime(timestampStart);
        startTimeText.setText(timeStart);

        // The text set above from getStatus is replaced here by the name of an ActivationState
        // constant, with a matching color resource. Which constant is used depends on
        // isStatusActive and ActivationUtility.isOffline.
        if (!accountStatus.isStatusActive() && !ActivationUtility.isOffline()) {
            accountStatusText.setText(ActivationState.Active.name());
            accountStatusText.setTextColor(getResources().getColor(R.color.account_info_status_active));

        } else {
            accountStatusText.setText(ActivationState.Inactive.name());
            accountStatusText.setTextColor(getResources().getColor(R.color.account_info_status_inactive));

        }
    }



    /**
     * Without a network only a toast appears, and no screen opens.
     */
    private void checkConnectionAndOpenHistory() {
        if (Validator.isNetworkConnected(this)) {
            openTransactionHistory();
        } else {
            Validator.showToast(this, R.string.has_connection_message);
        }
    }



    private void openTransactionHistory() {
        ActivityLauncher.start(this, TransactionHistory.class, null);
    }
}
