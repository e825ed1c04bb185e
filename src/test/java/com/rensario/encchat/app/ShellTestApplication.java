package com.rensario.encchat.app;

import stubs.api.ApiServer;
import stubs.api.Backend;

/**
 * The app under the shell's tests and start command: the API stand-in runs (one for the process)
 * before KryptoApplication starts, as the app fixes its hosts (krypto.server) on first read.
 */
public class ShellTestApplication extends KryptoApplication {
    private static ApiServer api;

    public static synchronized ApiServer api() {
        if (api == null) {
            api = Backend.startApi();
        }
        return api;
    }

    @Override
    public void onCreate() {
        api();
        super.onCreate();
    }
}
