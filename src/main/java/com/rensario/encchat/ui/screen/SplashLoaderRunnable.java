/*
 * Constructs a JidDisplayNameResolver for the splash screen and keeps no reference to it, so any
 * work happens in its constructor.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.JidDisplayNameResolver;

class SplashLoaderRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashLoaderRunnable(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void run() {
        new JidDisplayNameResolver(this.splashScreen);
    }
}
