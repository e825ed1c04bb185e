/*
 * IdentityExchangeManager subclass that returns an approval result to the owning
 * RetrieveUserTask's screen. Success completes the approval, failure passes the error message on,
 * and both refresh the list.
 */
package com.rensario.encchat.app;

import android.content.Context;

import com.rensario.friend.exchange.IdentityExchangeManager;

class RetrieveUserCallback extends IdentityExchangeManager {

    private final RetrieveUserTask outer;

    /**
     * Reads request and contact through the outer task's package-private fields rather than
     * keeping its own copies.
     */
    RetrieveUserCallback(RetrieveUserTask outer, Context context) {
        super(context);
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        this.outer.request.onApproveComplete(this.outer.contact);
        this.outer.request.refreshList();
    }

    @Override
    public void onFailure(String errorMessage) {
        this.outer.request.handleApproveError(this.outer.contact, errorMessage);
        this.outer.request.refreshList();
    }
}
