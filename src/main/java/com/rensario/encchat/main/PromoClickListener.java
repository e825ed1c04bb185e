/*
 * Shows a PromoDialog for the campaign captured when the promo row was bound, which is
 * PromoCampaign.EMPTY if no campaign matched its id.
 */
package com.rensario.encchat.main;

import android.view.View;

import enc.dallas.krypto.promo.PromoCampaign;
import enc.dallas.krypto.promo.PromoDialog;

class PromoClickListener implements View.OnClickListener {
    final PromoCampaign promo;
    final NotificationAdapter adapter;
    PromoClickListener(NotificationAdapter adapter, PromoCampaign promo) {
        super();
        this.adapter = adapter;
        this.promo = promo;
    }

    @Override
    public void onClick(View v) {
        PromoDialog dialog = new PromoDialog(adapter.fragment.activity, this.promo);
        dialog.show();
    }
}
