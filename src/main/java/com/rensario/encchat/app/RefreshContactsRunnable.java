/*
 * Dismisses the loading dialog in request.listAdapter, which ContactsScreenRunnable creates;
 * without that first run, listAdapter is null.
 */
package com.rensario.encchat.app;

class RefreshContactsRunnable implements Runnable {

    private final ContactsRequest request;

    RefreshContactsRunnable(ContactsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.listAdapter.dismissDialog();
    }
}
