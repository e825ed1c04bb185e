package com.rensario.encchat.ui.screen;

import com.rensario.crypto.Bootstrapper;

/**
 * Runs the crypto bootstrap as a separate splash task.
 */
class SplashInitRunnable implements Runnable {
    final /* synthetic */ SplashScreen this$0;

    SplashInitRunnable(SplashScreen splashScreen) {
        this.this$0 = splashScreen;
    }

    @Override // java.lang.Runnable
    public void run() {
        Bootstrapper.initialize();
    }
}
