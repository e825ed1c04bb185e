/*
 * Shows a short toast with the add-friend success string, using the ContactsRequest as the
 * Context; Toast needs a thread with a Looper.
 */
package com.rensario.encchat.app;

import android.widget.Toast;

class AddFriendSuccessToast implements Runnable {

    private final ContactsRequest request;

    AddFriendSuccessToast(ContactsRequest contactsRequest) {
        this.request = contactsRequest;
    }

    @Override
    public void run() {
        Toast.makeText(this.request, this.request.getString(R.string.request_contacts_addFriend_successful), Toast.LENGTH_SHORT).show();
    }
}
