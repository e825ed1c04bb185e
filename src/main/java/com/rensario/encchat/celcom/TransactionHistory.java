package com.rensario.encchat.celcom;

import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

/**
 * Shows the transaction history.
 */
public class TransactionHistory extends BaseActivity {
    static final String TAG = TransactionHistory.class.getSimpleName();
    private static final int TRANSACTION_NOT_FOUND_CODE = 2080;
    LoadingScreen loadingDialog;
    TransactionAdapter historyAdapter;

    /**
     * OK finishes the activity, so every error dialog from this screen closes it.
     */
    private void showErrorDialog(final int type, final int message) {
        if (Validator.isActivityAlive(this)) {
            final StatusDialogBuilder dialog = new StatusDialogBuilder(type, this);
            dialog.setMessage(message);
            dialog.setPositiveButton(R.string.ok, new FinishOnClickListener(this));
            this.runOnUiThread(new ShowDialogOnUiRunnable(this, dialog));
        }
    }

    void showTransactions(final TransactionList transactions) {
        this.runOnUiThread(new ShowTransactionsRunnable(this, transactions));
    }

    /**
     * Called from onResume, so the list reloads each time the screen returns to the foreground.
     */
    private void loadTransactions() {
        this.showLoading();
        new Thread(new TransactionLoadRunnable(this)).start();
    }

    /**
     * Runs on a worker thread. It never returns null: an empty list means failure, and an error
     * dialog has already been queued. An empty server list, status 2080, any other error status
     * and any exception each show their own message.
     */
    final TransactionList fetchTransactions() {
        TransactionList transactionList = null;
        try {
            final String jsonData = ServerApi.requestSessionInfo(this.getApplicationContext());
            final JsonResultHandler resultHandler = new JsonResultHandler(jsonData);
            if (!resultHandler.hasError()) {
                transactionList = TransactionList.parse(resultHandler.getString("TRANSACTION_HISTORY", ""));
                if (!transactionList.isEmpty()) {
                    return transactionList;
                }
                this.showErrorDialog(102, R.string.has_connection_message);
                return transactionList;
            }
            switch (resultHandler.getStatusCode()) {
                case TRANSACTION_NOT_FOUND_CODE:
                    this.showErrorDialog(100, R.string.transaction_not_found);
                    return new TransactionList(); default: break;
            }
        }
        catch (Exception e) {
            AppLogger.logException(TransactionHistory.TAG, e);
            e.printStackTrace();
        }
        this.showErrorDialog(102, R.string.no_xmpp_call_again);
        transactionList = new TransactionList();
        return transactionList;
    }

    private void showLoading() {
        this.runOnUiThread(new LoadingShowRunnable2(this));
    }

    final void hideLoading() {
        if (this.loadingDialog != null) {
            this.runOnUiThread(new LoadingHideRunnable2(this));
        }
    }

    @Override
    public void initViews() {
        this.setContentView(R.layout.activity_transaction_history);
        this.setTitle(R.string.transaction_history);
        final ListView listView = (ListView)this.findViewById(R.id.listviewTransaction);
        historyAdapter = new TransactionAdapter(this);
        // Starts with an empty list so the view has data before the first load completes.
        historyAdapter.setTransactions(new TransactionList());
        listView.setAdapter(historyAdapter);
    }

    @Override
    public void initContent() {
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Hides any loading screen still showing before the activity is destroyed.
        this.hideLoading();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 16908332: this.finish(); break;
            default: break;
        }
        // Returns true for every item, consuming it without calling super.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.loadTransactions();
    }
}
