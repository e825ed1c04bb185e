/*
 * Runs on the UI thread after a send result counted as success: it opens the success dialog and
 * switches the button to Added.
 */
package com.rensario.encchat.contact2;

class ShowApproveSuccessTask implements Runnable {
    private final MaskingIdFragment fragment;

    ShowApproveSuccessTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        // showAddSuccessDialog sets dialogShown first, which pauses contact-update refreshes.
        fragment.showAddSuccessDialog();
        fragment.showAddedButton();
    }
}
