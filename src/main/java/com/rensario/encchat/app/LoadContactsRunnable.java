/*
 * Fetches the request list with getRequests and passes it straight to showRequests, both on the
 * thread that runs this.
 */
package com.rensario.encchat.app;

import java.util.ArrayList;

class LoadContactsRunnable implements Runnable {

    private final ContactsRequest request;

    LoadContactsRunnable(ContactsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        ArrayList requests = request.getRequests();
        request.showRequests(requests);
    }
}
