/*
 * On any broadcast, tells MainActivity to show its invalid-email notice; the intent's action and
 * contents are not examined.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ViewRefreshReceiver extends BroadcastReceiver {
        final MainActivity activity;

        ViewRefreshReceiver(MainActivity a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.showInvalidEmailNotice();
        }
    }
