/*
 * Records a screen view named "Splash" through a new AnalyticsTracker bound to the splash screen,
 * each time it runs.
 */
package com.rensario.encchat.ui.screen;

import com.encchat.analytics.AnalyticsTracker;

class SplashTrackRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashTrackRunnable(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void run() {
        AnalyticsTracker tracker = new AnalyticsTracker(this.splashScreen);
        tracker.trackScreen("Splash");
    }
}
