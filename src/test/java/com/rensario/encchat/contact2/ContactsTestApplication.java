package com.rensario.encchat.contact2;

import com.rensario.encchat.app.KryptoApplication;

/**
 * The app under the contacts tests: the API stand-in runs before KryptoApplication starts, as the
 * app fixes its API hosts (krypto.server) when it first reads them.
 */
public class ContactsTestApplication extends KryptoApplication {
    @Override
    public void onCreate() {
        ContactsSignIn.api();
        super.onCreate();
    }
}
