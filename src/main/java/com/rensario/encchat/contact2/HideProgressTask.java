/*
 * Dismisses the loading dialog on the UI thread; hideProgress posts it only while the activity is
 * alive.
 */
package com.rensario.encchat.contact2;

class HideProgressTask implements Runnable {
    private final MaskingIdFragment fragment;

    HideProgressTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        // ShowProgressTask creates progressScreen lazily, so it stays null until progress has been
        // shown once.
        if (fragment.progressScreen != null) {
            fragment.progressScreen.dismissDialog();
        }
    }
}
