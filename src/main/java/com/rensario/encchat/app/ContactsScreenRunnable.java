package com.rensario.encchat.app;

import com.rensario.encchat.ui.screen.LoadingScreen;

class ContactsScreenRunnable implements Runnable {

    private final ContactsRequest request;

    ContactsScreenRunnable(ContactsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        // The LoadingScreen is built once and kept in request.listAdapter, so later runs show the
        // same dialog again. RefreshContactsRunnable later dismisses it through the same field.
        if (request.listAdapter == null) {
            request.listAdapter = new LoadingScreen(request);
            request.listAdapter.enableCancel();
            request.listAdapter.setCancelable(false);
        }
        request.listAdapter.showDialog();
    }
}
