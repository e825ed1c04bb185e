/*
 * Calls Bootstrapper.initialize on whichever thread executes this runnable.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.crypto.Bootstrapper;

class SplashInitRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashInitRunnable(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void run() {
        Bootstrapper.initialize();
    }
}
