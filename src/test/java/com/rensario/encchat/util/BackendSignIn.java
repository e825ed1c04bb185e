package com.rensario.encchat.util;

import android.content.Context;

import auth.token.TokenHolder;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

/** Test helper of the backend tests: one API stand-in for the run, the app signed in as an account. */
final class BackendSignIn {
    private static ApiServer api;

    private BackendSignIn() {
    }

    /** The run's stand-in (ApiServer.start(0) shares it), held for the whole run. */
    static synchronized ApiServer api() {
        if (api == null) {
            api = Backend.startApi();
        }
        return api;
    }

    static Context context() {
        return KryptoApplication.getInstance();
    }

    /** Stores the account in the app as sign-in leaves it (masking id, JID, block pin, tokens). */
    static Backend.Account signIn(Backend.Account account) {
        AccountStatus status = new AccountStatus();
        status.setMaskingId(account.maskingId);
        status.setAccountId(account.jid);
        AppPreferences preferences = AppPreferences.initInstance(context());
        preferences.setActivationStatus(status.toJson());
        preferences.setBlockPinSatay(account.pin);
        new AppPreferences(context()).setBlockPinSatay(account.pin); // requestToken reads a new AppPreferences
        AppSettings.loadActivation(status);
        AppSettings.setDeviceUuid("imei");
        AppSettings.setServerUrl("imsi");
        TokenHolder.getInstance().setToken(account.centralToken, account.tenantToken);
        return account;
    }
}
