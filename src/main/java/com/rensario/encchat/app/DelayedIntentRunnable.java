/*
 * Acts on a broadcast intent after the delay set by DelayedIntentReceiver, branching on its "mode"
 * extra. Mode 511 opens CustomDialogActivity and passes the same mode on.
 * MainActivity.INVALID_POSITION closes the activity. Any other value refreshes the badges and
 * syncs the side drawer to the fragment named by currentFragmentTag.
 */
package com.rensario.encchat.app;

import android.content.Intent;

import com.rensario.encchat.activities.CustomDialogActivity;
import com.rensario.encchat.adapters.SideMenuAdapter;

class DelayedIntentRunnable implements Runnable {
        final DelayedIntentReceiver receiver;
        final Intent intent;

        DelayedIntentRunnable(DelayedIntentReceiver r, Intent in) {
            receiver = r;
            intent = in;
        }

        @Override
        public void run() {

            // A missing "mode" extra reads as -1; whether that finishes the activity depends on
            // whether it equals MainActivity.INVALID_POSITION, since 511 is tested first.
            int logoutActivate=intent.getIntExtra("mode",-1);
            if(logoutActivate==511){
                Intent loginActivity = new Intent(receiver.activity, CustomDialogActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the dialog activity as its own task, and
                // EXCLUDE_FROM_RECENTS keeps that task out of the recent-apps list.
                loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                loginActivity.putExtra("mode", 511);
                receiver.activity.startActivity(loginActivity);
            }else if(logoutActivate==MainActivity.INVALID_POSITION){
                receiver.activity.finish();
            }else {
                receiver.activity.refreshBadges();
                // Each case keeps four things in step: the adapter's highlighted row, the list's
                // checked item, its scroll selection and MainActivity.selectedPosition. The row
                // map is friends 0, chat 1, secure note 2, email 3, notification 4 and setting 5.
                // An unlisted tag leaves the drawer unchanged, and a null tag throws
                // NullPointerException in the string switch.
                switch (receiver.activity.currentFragmentTag) {
                    case "TAG_FRIENDS":
                        ((SideMenuAdapter) receiver.activity.drawerList.getAdapter())
                                .setSelectedPosition(0);

                        // Highlight the selected item
                        receiver.activity.drawerList.setItemChecked(0, true);
                        receiver.activity.drawerList.setSelection(0);

                        receiver.activity.selectedPosition = 0;
                        break;
                    case "TAG_CHAT":
                        ((SideMenuAdapter) receiver.activity.drawerList.getAdapter())
                                .setSelectedPosition(1);

                        // Highlight the selected item
                        receiver.activity.drawerList.setItemChecked(1, true);
                        receiver.activity.drawerList.setSelection(1);

                        receiver.activity.selectedPosition = 1;
                        break;
                    case "TAG_SECURE_NOTE":
                        ((SideMenuAdapter) receiver.activity.drawerList.getAdapter())
                                .setSelectedPosition(2);

                        // Highlight the selected item
                        receiver.activity.drawerList.setItemChecked(2, true);
                        receiver.activity.drawerList.setSelection(2);

                        receiver.activity.selectedPosition = 2;
                        break;
                    case "TAG_EMAIL":
                        ((SideMenuAdapter) receiver.activity.drawerList.getAdapter())
                                .setSelectedPosition(3);

                        // Highlight the selected item
                        receiver.activity.drawerList.setItemChecked(3, true);
                        receiver.activity.drawerList.setSelection(3);

                        receiver.activity.selectedPosition = 3;
                        break;
                    // Settings sits at row 5 and notifications at row 4, so these two cases are
                    // written out of row order.
                    case "TAG_SETTING":
                        ((SideMenuAdapter) receiver.activity.drawerList.getAdapter())
                                .setSelectedPosition(5);

                        // Highlight the selected item
                        receiver.activity.drawerList.setItemChecked(5, true);
                        receiver.activity.drawerList.setSelection(5);

                        receiver.activity.selectedPosition = 5;
                        break;

                    case "TAG_NOTIFICATION":
                        ((SideMenuAdapter) receiver.activity.drawerList.getAdapter())
                                .setSelectedPosition(4);

                        // Highlight the selected item
                        receiver.activity.drawerList.setItemChecked(4, true);
                        receiver.activity.drawerList.setSelection(4);

                        receiver.activity.selectedPosition = 4;
                        break;
                }
            }
        }
    }
