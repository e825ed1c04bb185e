/*
 * Calls notifyDataSetChanged on request.requestAdapter, which must already be set, or this throws
 * NullPointerException.
 */
package com.rensario.encchat.app;

class NotifyDataChangedRunnable implements Runnable {

    private final ContactsRequest request;

    NotifyDataChangedRunnable(ContactsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        request.requestAdapter.notifyDataSetChanged();
    }
}
