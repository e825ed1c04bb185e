/*
 * Chooses where the splash screen goes next. If a PIN is on but nothing is cached, it restarts
 * SplashScreen; otherwise it marks the first run done and opens MainActivity, forwarding any
 * launch extras.
 */
package com.rensario.encchat.ui.screen;

import android.content.Intent;
import android.text.TextUtils;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.MainActivity;

import app.settings.SettingsCache;

class SplashNavigateRunnable implements Runnable {
    final SplashScreen splashScreen;

    SplashNavigateRunnable(SplashScreen screen) {
        this.splashScreen = screen;
    }

    @Override
    public void run() {
        this.splashScreen.initDisplayMetrics();
        AppPreferences prefs = AppPreferences.initInstance(this.splashScreen.getApplicationContext());
        // With a PIN enabled and a null or empty cached string, the first-run flag is reset and
        // the splash restarts; this path returns without calling finish.
        if (SettingsCache.isPinEnabled() && TextUtils.isEmpty(SettingsCache.getCachedString())) {
            prefs.resetFirstRun();
            Intent restartIntent = new Intent(this.splashScreen, SplashScreen.class);
            this.splashScreen.startActivity(restartIntent);
            return;
        }

        Intent mainIntent = new Intent(this.splashScreen, MainActivity.class);

        if (this.splashScreen.launchExtras != null) {
            // These flags are added only when extras are present.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mainIntent.putExtras(this.splashScreen.launchExtras);
        }
        prefs.markFirstRunDone();
        // MainActivity starts only when isRecentlyLaunched is true, but finish runs either way, so
        // a false result closes the splash without opening anything.
        if (this.splashScreen.isRecentlyLaunched())
            // launch ui
            this.splashScreen.startActivity(mainIntent);
        this.splashScreen.finish();
    }
}
