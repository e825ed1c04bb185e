/*
 * Dialog button handler that opens EmailServicesActivity whichever button was pressed. If the
 * email fragment is visible, the activity first switches to the chat fragment. After starting the
 * new activity it sets the reset state in AccountPrefs to false.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;
import android.content.Intent;

import enc.dallas.kryptonemail.EmailServicesActivity;
import enc.dallas.kryptonemail.account.AccountPrefs;

class EmailDialogListener implements android.content.DialogInterface.OnClickListener {
        final MainActivity activity;

        EmailDialogListener(MainActivity a) {
            activity = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (activity.isFragmentVisible("TAG_EMAIL")) {
                activity.currentFragmentTag = "TAG_CHAT";
                activity.showFragment(activity.currentFragmentTag);
            }
            Intent intent = new Intent(activity, EmailServicesActivity.class);
            activity.startActivity(intent);

            AccountPrefs accountPrefs = AccountPrefs.getInstance(activity.getApplicationContext());
            accountPrefs.setResetState(false);
        }
    }
