/*
 * Worker-thread check of the typed number before login. It shows the loading screen and requests
 * MSISDN info for the digits-only number. On success it either asks the user through
 * showNumberUsedDialog or goes straight to handleNumberCheckResult; a failed request posts
 * PhoneCheckErrorRunnable to the UI thread.
 */
package com.rensario.encchat.celcom;

import com.google.i18n.phonenumbers.Phonenumber;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppPreferences;

import org.json.JSONObject;

class PhoneNumberCheckRunnable implements Runnable {
    final CelcomVerificationPhoneActivity activity;
    final String phoneNumber;
    final Phonenumber.PhoneNumber number;
    
    PhoneNumberCheckRunnable(final CelcomVerificationPhoneActivity activity, final String phoneNumber, final Phonenumber.PhoneNumber number) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
        this.number = number;
    }
    
    @Override
    public void run() {
        // showLoading only posts to the UI thread, so the request below may start before the
        // loading screen appears.
        this.activity.showLoading();
        final String jsonData = ServerApi.requestMsisdnInfo(this.activity.getApplicationContext(), this.phoneNumber);
        final JsonResultHandler resultHandler = new JsonResultHandler(jsonData);
        if (!resultHandler.hasError()) {
            final JSONObject msisdnObj = resultHandler.getJson();
            if (msisdnObj != null) {
                // optInt gives 0 when EXIST is missing or not a number. Only an explicit 1 on a
                // device not yet marked as login-signup brings up the confirmation dialog;
                // otherwise the login request goes ahead directly.
                if (msisdnObj.optInt("EXIST") == 1 && !AppPreferences.initInstance(this.activity.getApplicationContext()).isLoginSignup()) {
                    this.activity.showNumberUsedDialog(this.number, this.phoneNumber);
                }
                else {
                    this.activity.handleNumberCheckResult(this.number, this.phoneNumber);
                }
            }
        }
        else {
            this.activity.runOnUiThread(new PhoneCheckErrorRunnable(this));
        }
    }
}
