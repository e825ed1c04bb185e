/*
 * Builds a PromoEvents and asks it to show its promo dialog on the held MainActivity, on whatever
 * thread runs this.
 */
package com.rensario.encchat.app;

import enc.dallas.krypto.promo.PromoEvents;

class KryptoInitRunnable implements Runnable {
        final MainActivity activity;

        KryptoInitRunnable(MainActivity a) {
            activity = a;
        }

        @Override
        public void run() {
            PromoEvents promoEvents = new PromoEvents();
            promoEvents.showPromoDialog(activity);
        }
    }
