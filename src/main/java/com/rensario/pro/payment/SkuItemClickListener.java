package com.rensario.pro.payment;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.util.AppLogger;

/**
 * Item click handler for the activation screen that only logs the clicked position; purchases are
 * started by the row buttons instead.
 */
class SkuItemClickListener implements AdapterView.OnItemClickListener {
    final Activation_IAP activity;

    SkuItemClickListener(Activation_IAP value) {
        this.activity = value;
    }

    public void onItemClick(AdapterView<?> adapterView1, View subviews, int position, long id) {
        AppLogger.logInfo("JuzCouns", "onItemClick:" + position);
    }
}
