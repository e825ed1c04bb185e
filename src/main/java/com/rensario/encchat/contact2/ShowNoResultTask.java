/*
 * Reveals the not-found message; showNoResult posts it for some server error codes and when a
 * lookup returns null.
 */
package com.rensario.encchat.contact2;

import android.view.View;

class ShowNoResultTask implements Runnable {
    private final MaskingIdFragment fragment;

    ShowNoResultTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        fragment.noResultLayout.setVisibility(View.VISIBLE);
    }
}
