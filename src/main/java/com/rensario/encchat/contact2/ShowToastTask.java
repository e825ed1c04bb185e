/*
 * Shows a short toast on the UI thread; showToast posts it only while the activity is alive, for
 * example for the unavailable-request message.
 */
package com.rensario.encchat.contact2;

import android.widget.Toast;

class ShowToastTask implements Runnable {
    private final MaskingIdFragment fragment;
    private final String message;

    ShowToastTask(MaskingIdFragment maskingIdFragment, String message) {
        this.fragment = maskingIdFragment;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.activity, message, Toast.LENGTH_SHORT).show();
    }
}
