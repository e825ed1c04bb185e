/*
 * Debounces broadcasts. Each non-null intent cancels every callback and message pending on the
 * activity's uiHandler, including ones posted by other code, and schedules a DelayedIntentRunnable
 * one second later. A burst of broadcasts within a second is therefore handled once, with the last
 * intent.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DelayedIntentReceiver extends BroadcastReceiver {
        final MainActivity activity;

        DelayedIntentReceiver(MainActivity a) {
            activity = a;
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null) {
                DelayedIntentRunnable intentRunnable = new DelayedIntentRunnable(this, intent);
                activity.uiHandler.removeCallbacksAndMessages(null);
                activity.uiHandler.postDelayed(intentRunnable, 1000);
            }
        }
    }
