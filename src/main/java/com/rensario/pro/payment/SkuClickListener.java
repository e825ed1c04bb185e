package com.rensario.pro.payment;

import android.view.View;

class SkuClickListener implements View.OnClickListener {
    final SkuAdapter adapter;

    SkuClickListener(SkuAdapter value) {
        this.adapter = value;
    }

    public void onClick(View view) {
        // The button id holds the item position set in getView
        int position = view.getId();
        try {
            this.adapter.onSkuClicked(this.adapter.items[position]);
        } catch (Exception e) {
        }
    }
}
