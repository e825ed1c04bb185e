/*
 * Closes the drawer and opens ProfileRegistrationActivity, passing the country code from appPrefs
 * as the "JID" extra.
 */
package com.rensario.encchat.app;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.activities.ProfileRegistrationActivity;

class ProfileClickListener implements android.view.View.OnClickListener {
        final MainActivity activity;

        ProfileClickListener(MainActivity a) {
            activity = a;
        }

        @Override
        public void onClick(View v) {
            // The intent is built on the application context, but startActivity is called on the
            // activity, so no NEW_TASK flag is needed.
            Intent intent = new Intent(activity.getApplicationContext(), ProfileRegistrationActivity.class);
            intent.putExtra("JID", activity.appPrefs.getCountryCode());
            activity.drawerLayout.closeDrawers();
            activity.startActivity(intent);
        }
    }
