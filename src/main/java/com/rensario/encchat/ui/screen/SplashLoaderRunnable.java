package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.JidDisplayNameResolver;

/**
 * The resolver is created only for its constructor's effect; no reference is kept.
 */
class SplashLoaderRunnable implements Runnable {
    final /* synthetic */ SplashScreen this$0;

    SplashLoaderRunnable(SplashScreen screen) {
        this.this$0 = screen;
    }

    @Override // java.lang.Runnable
    public void run() {
        new JidDisplayNameResolver(this.this$0);
    }
}
