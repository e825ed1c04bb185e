/*
 * Background job that asks IdentityExchangeManager for a status code for the contact and hands it
 * back on the main thread. There the button is enabled again, progress is hidden and
 * handleSendResult chooses the success or error UI.
 */
package com.rensario.encchat.contact2;

import android.os.Handler;
import android.os.Looper;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.friend.exchange.IdentityExchangeManager;

class SendRequestTask implements Runnable {
    private final MaskingIdFragment fragment;
    private final Contact contact;

    SendRequestTask(MaskingIdFragment maskingIdFragment, Contact contact) {
        this.fragment = maskingIdFragment;
        this.contact = contact;
    }

    @Override
    public void run() {
        // This call runs on the executor thread; views are touched only inside the runnable posted
        // below.
        final int status = new IdentityExchangeManager(fragment.activity).getStatus(contact);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The result is dropped when the activity closed while waiting; otherwise
                // handleSendResult treats 8502, 4092 and 1000 as success and any other code as an
                // error.
                if (Validator.isActivityAlive(fragment.activity)) {
                    fragment.addButton.setClickable(true);
                    fragment.hideProgress();
                    fragment.handleSendResult(contact, status);
                }
            }
        });
    }
}
