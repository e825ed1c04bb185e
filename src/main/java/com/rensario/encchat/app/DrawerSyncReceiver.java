/*
 * Refreshes the activity's expiry info on each broadcast. In extend-trial mode it also clears that
 * flag, builds a new drawer toggle, installs it as the drawer listener, syncs its indicator and
 * re-enables the list and layout.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DrawerSyncReceiver extends BroadcastReceiver {
        final MainActivity activity;

        DrawerSyncReceiver(MainActivity a) {
            activity = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.updateExpireInfo();
            // Restore the drawer toggle and re-enable the drawer
            if (activity.extendTrialMode) {
                activity.extendTrialMode = false;
                // A new MainDrawerToggle replaces the old one, so it must be set as the drawer
                // listener again before syncState draws the indicator.
                activity.drawerToggle = new MainDrawerToggle(activity, activity, activity.drawerLayout, R.drawable.ic_drawer,
                        R.string.app_name, R.string.app_name);
                activity.drawerLayout.setDrawerListener(activity.drawerToggle);
                activity.drawerToggle.syncState();
                activity.drawerList.setEnabled(true);
                activity.drawerLayout.setEnabled(true);
            }
        }
    }
