/*
 * Click handler that calls StoreLinks.openProStore each time the clicked view fires.
 */
package com.rensario.encchat.app;

import android.view.View;

import enc.dallas.edition.StoreLinks;

class ActivationClickListener implements android.view.View.OnClickListener {
        final MainActivity activity;

        ActivationClickListener(MainActivity a) {
            activity = a;
        }

        @Override
        public void onClick(View v) {
            StoreLinks.openProStore();
        }
    }
