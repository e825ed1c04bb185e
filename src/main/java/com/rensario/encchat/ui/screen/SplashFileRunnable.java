/*
 * Clears the app's temporary directory at splash time, but only when ConnectionManager reports no
 * network; when a network is available, the directory is left alone.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.ec.encchat.util.file.FileCleaner;
import com.rensario.encchat.app.connection.ConnectionManager;

class SplashFileRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashFileRunnable(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void run() {
        ConnectionManager conn = ConnectionManager.getInstance(this.splashScreen);
        if (!conn.isNetworkAvailable()) {
            FileCleaner.clearTempDirectory(this.splashScreen);
        }
    }
}
