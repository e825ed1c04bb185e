/*
 * Shows a loading screen over the profile registration activity that a touch outside does not
 * dismiss. It then posts a PhotoUploadStarter, which receives this runnable and the screen, so
 * that work begins only on a later message after the dialog is shown.
 */
package com.rensario.encchat.activities;

import android.graphics.Bitmap;
import android.os.Handler;

import com.rensario.encchat.ui.screen.LoadingScreen;

class ProfileProgressRunnable implements Runnable {
    final ProfileRegistrationActivity activity;
    final Bitmap bitmap;

    ProfileProgressRunnable(ProfileRegistrationActivity activity, Bitmap bitmap) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        LoadingScreen loading = new LoadingScreen(activity);
        loading.disableCancelOnTouchOutside();
        loading.enableCancel();
        loading.showDialog();
        loading.setCancelable(false);

        Runnable r = new PhotoUploadStarter(this, loading);
        // new Handler() binds to the calling thread's Looper, so run must execute on a thread that
        // has one, such as the UI thread.
        new Handler().post(r);
    }
}
