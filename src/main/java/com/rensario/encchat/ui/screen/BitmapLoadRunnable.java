/*
 * Loads the wallpaper bitmap through ChatSettings and passes the result straight to its
 * onWallpaperLoaded callback, so both steps run on whatever thread executes this runnable.
 */
package com.rensario.encchat.ui.screen;

import android.content.Context;
import android.graphics.Bitmap;

class BitmapLoadRunnable implements Runnable {
    final ChatSettings chatSettings;
    final Context context;

    BitmapLoadRunnable(ChatSettings chatSettings, Context context) {
        this.chatSettings = chatSettings;
        this.context = context;
    }

    @Override
    public void run() {
        Bitmap loadWallpaper = this.chatSettings.loadWallpaperBitmap(this.context);
        this.chatSettings.onWallpaperLoaded(loadWallpaper);
    }
}
