package com.rensario.encchat.ui.screen;

import com.encchat.analytics.AnalyticsTracker;

/**
 * Records a screen view named "Splash" for this activity.
 */
class SplashTrackRunnable implements Runnable {
    final /* synthetic */ SplashScreen this$0;

    SplashTrackRunnable(SplashScreen splashScreen) {
        this.this$0 = splashScreen;
    }

    @Override // java.lang.Runnable
    public void run() {
        AnalyticsTracker tracker = new AnalyticsTracker(this.this$0);
        tracker.trackScreen("Splash");
    }
}
