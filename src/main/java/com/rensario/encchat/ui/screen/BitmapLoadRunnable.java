package com.rensario.encchat.ui.screen;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Loads the wallpaper bitmap for the given context and passes it to onWallpaperLoaded.
 */
class BitmapLoadRunnable implements Runnable {
    final /* synthetic */ ChatSettings this$0;
    final /* synthetic */ Context val$context;

    BitmapLoadRunnable(ChatSettings chatSettings, Context context) {
        this.this$0 = chatSettings;
        this.val$context = context;
    }

    @Override // java.lang.Runnable
    public void run() {
        Bitmap loadWallpaper = this.this$0.loadWallpaperBitmap(this.val$context);
        ChatSettings chatSettings = this.this$0;
        chatSettings.onWallpaperLoaded(loadWallpaper);
    }
}
