/*
 * Reports the install once. If the settings show no recorded install, it requests
 * AppConfig.INSTALL_LOG_URL with its placeholders filled in, and it marks the install recorded
 * only when a response comes back, so a null result leaves the flag unset for the next run.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.app.AppConfig;

class SplashCheckRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashCheckRunnable(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void run() {
        String trackerUrl;
        if (!this.splashScreen.settings.isTrackingInstalled()) {
            trackerUrl = this.splashScreen.replacePlaceholders(AppConfig.INSTALL_LOG_URL);
            CustomHttpClient httpClient = new CustomHttpClient();
            if (httpClient.getText(trackerUrl) != null) {
                this.splashScreen.settings.markTrackingInstalled();
            }
        }
    }
}
