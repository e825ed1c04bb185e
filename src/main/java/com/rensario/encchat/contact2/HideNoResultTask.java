/*
 * Hides the no-result message on the UI thread; hideNoResult posts it when a contact is found or
 * the user enters their own ID.
 */
package com.rensario.encchat.contact2;

import android.view.View;

class HideNoResultTask implements Runnable {
    private final MaskingIdFragment fragment;

    HideNoResultTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        fragment.noResultLayout.setVisibility(View.INVISIBLE);
    }
}
