/*
 * Background task that shows the screen's loading indicator, runs commitDisplayName off the UI
 * thread and handles its Boolean result back on the UI thread. On failure it shows a connection
 * message and hides loading. On success it either hides loading and finishes the screen, or, when
 * finishOnSuccess is true, keeps loading visible and starts syncConference.
 */
package com.rensario.encchat.ui.screen;

import android.os.AsyncTask;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class ConnectionCheckTask extends AsyncTask {
    final MUCInfoScreen screen;
    boolean finishOnSuccess;

    public ConnectionCheckTask(final MUCInfoScreen screen, boolean finishOnSuccess) {
        super();
        this.screen = screen;
        this.finishOnSuccess = finishOnSuccess;
    }

    protected Boolean checkConnection(Void... params) {
        return this.screen.commitDisplayName();
    }

    protected void onResult(Boolean success) {
        // All UI work is skipped once the activity is finishing, so no dialog or loading change is
        // made on a closing screen.
        if (!this.screen.isFinishing() ) {
            if (!success) {
                Validator.showInfoDialog(this.screen, R.string.has_connection_message);
                this.screen.hideLoading();
            } else if (!this.finishOnSuccess) {
                this.screen.hideLoading();
                this.screen.finish();
            } else {
                this.screen.showLoading();
                this.screen.syncConference();
            }

            super.onPostExecute(success);
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        return this.checkConnection((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onResult((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        this.screen.showLoading();
        super.onPreExecute();
    }
}
