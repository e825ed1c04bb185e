/*
 * Shows a long toast saying the device cannot record video; launchCamera posts it through
 * runOnUiThread when no camera app handles the capture intent.
 */
package com.rensario.encchat.chat;

import android.app.Activity;
import android.widget.Toast;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

final class UnsupportedCaptureToast implements Runnable {
    final Activity effectiveCallback;

    UnsupportedCaptureToast(Activity activity) {
        this.effectiveCallback = activity;
    }

    @Override
    public void run() {
        Toast.makeText(this.effectiveCallback, KryptoApplication.getInstance().getResources().getString(R.string.ok_divice_not_support), 1).show();
    }
}
