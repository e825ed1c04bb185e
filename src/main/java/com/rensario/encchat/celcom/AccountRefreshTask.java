/*
 * Refreshes the account status off the main thread, then redraws the account screen. The raw
 * AsyncTask overrides only forward: doInBackground calls refreshInBackground, which calls
 * updateAccountStatus(false) on an ActivationUtility built from the application context, and
 * onPostExecute calls onRefreshFinished, which has AccountInformation repopulate its details.
 */
package com.rensario.encchat.celcom;

import android.os.AsyncTask;

import enc.dallas.krypto.activation.ActivationUtility;

class AccountRefreshTask extends AsyncTask {
    final AccountInformation activity;
    
    AccountRefreshTask(final AccountInformation activity) {
        super();
        this.activity = activity;
    }
    
    protected Void refreshInBackground(final Void... params) {
        final ActivationUtility helper = new ActivationUtility(this.activity.getApplicationContext());
        helper.updateAccountStatus(false);
        return null;
    }
    
    protected void onRefreshFinished(final Void result) {
        super.onPostExecute(result);
        this.activity.populateAccountDetails();
    }
    
    @Override
    protected Object doInBackground(final Object... params) {
        return this.refreshInBackground();
    }
    
    @Override
    protected void onPostExecute(final Object result) {
        // The result is always null, since refreshInBackground returns null, so the cast to Void
        // cannot fail.
        this.onRefreshFinished((Void)result);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
