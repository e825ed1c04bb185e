/*
 * Handles the notification refresh broadcast. An intent with a non-negative PROMO_ID_EXTRA, say 5,
 * removes only that promo's row through removeNotification(5). Without the extra, the default -1
 * is ignored, and a null intent reloads the whole list.
 */
package com.rensario.encchat.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver{
    final NotificationFragment fragment;
    RefreshReceiver(NotificationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int promoId = intent.getIntExtra(NotificationFragment.PROMO_ID_EXTRA, -1);
            if(promoId>-1)
                fragment.removeNotification(promoId);
        }
        else{
            fragment.reloadNotifications();
        }
    }
}
