/*
 * Handles a send result that does not count as success: it shows the connection info dialog and
 * resets the button to a clickable Add.
 */
package com.rensario.encchat.contact2;

class ShowSendErrorTask implements Runnable {
    private final MaskingIdFragment fragment;

    ShowSendErrorTask(MaskingIdFragment maskingIdFragment) {
        this.fragment = maskingIdFragment;
    }

    @Override
    public void run() {
        fragment.showConnectedMessage();
        fragment.showAddButton();
    }
}
