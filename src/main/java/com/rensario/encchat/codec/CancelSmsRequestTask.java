/*
 * Background job that asks the identity-exchange helper to cancel a pending SMS request, keyed by
 * the contact's formatted number. getRequestedContact submits it to the background pool when an
 * incoming request replaces an earlier SMS request.
 */
package com.rensario.encchat.codec;

import android.content.Context;

import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.encchat.model.contact.Contact;

final class CancelSmsRequestTask implements Runnable {

    final Context context;
    final Contact contact;

    CancelSmsRequestTask(Context appCxt, Contact ct) {
        this.context = appCxt;
        this.contact = ct;
    }

    @Override
    public void run() {
        HttpIdentityExchangeHelper fm = new HttpIdentityExchangeHelper();
        fm.sendCancelRequest(context, contact.getFormattedNumber(), true);
    }
}
