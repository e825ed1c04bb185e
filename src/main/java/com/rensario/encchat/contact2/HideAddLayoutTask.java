/*
 * Hides the add/approve row on the UI thread; hideAddLayout posts it, for example when a search
 * finds no contact.
 */
package com.rensario.encchat.contact2;

import android.view.View;

class HideAddLayoutTask implements Runnable {
    private final MaskingIdFragment fragment;

    HideAddLayoutTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        fragment.addLayout.setVisibility(View.INVISIBLE);
    }
}
