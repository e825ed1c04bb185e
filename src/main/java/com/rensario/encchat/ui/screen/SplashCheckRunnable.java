package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.app.AppConfig;

/**
 * Sends the install log once.
 */
class SplashCheckRunnable implements Runnable {
    final /* synthetic */ SplashScreen this$0;

    SplashCheckRunnable(SplashScreen splashScreen) {
        this.this$0 = splashScreen;
    }

    @Override // java.lang.Runnable
    public void run() {
        String trackerUrl;
        // Nothing is sent after the install has been marked as logged.
        if (!this.this$0.settings.isTrackingInstalled()) {
            trackerUrl = this.this$0.replacePlaceholders(AppConfig.INSTALL_LOG_URL);
            CustomHttpClient httpClient = new CustomHttpClient();
            // The flag is set only on a non-null response, so a failed request is retried on a
            // later launch.
            if (httpClient.getText(trackerUrl) != null) {
                this.this$0.settings.markTrackingInstalled();
            }
        }
    }
}
