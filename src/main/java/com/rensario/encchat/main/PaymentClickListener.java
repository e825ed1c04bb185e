/*
 * Opens the PaymentScreenFragment screen with an explicit intent, started from the notification
 * fragment that owns the adapter, when an expiry row is tapped.
 */
package com.rensario.encchat.main;

import android.content.Intent;
import android.view.View;

import enc.dallas.krypto.activation.PaymentScreenFragment;

class PaymentClickListener implements View.OnClickListener {
    final NotificationAdapter adapter;
    PaymentClickListener(NotificationAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.fragment.getSherlockActivity(), PaymentScreenFragment.class);
        adapter.fragment.startActivity(intent);
    }
}
