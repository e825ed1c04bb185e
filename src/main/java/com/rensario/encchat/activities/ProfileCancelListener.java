/*
 * Handles cancellation of a dialog on the profile registration screen. Any photo the activity has
 * recorded under photoUri is deleted through the content resolver, and a delete failure is only
 * logged. The URI is then reset, and the dialog is dismissed when one is given.
 */
package com.rensario.encchat.activities;

import android.content.DialogInterface;
import android.net.Uri;

import com.rensario.encchat.util.AppLogger;

class ProfileCancelListener implements DialogInterface.OnCancelListener {
    ProfileCancelListener(ProfileRegistrationActivity activity) {
        super();
        this.activity = activity;
    }

    final ProfileRegistrationActivity activity;

    @Override
    public void onCancel(DialogInterface dialog) {

        if (activity.photoUri != null) {
            try {
                activity.context.getContentResolver()
                        .delete(activity.photoUri, null, null);
            } catch (Exception e) {
                AppLogger.logError("ProfileRegistrationActiivty",
                        "onCancel:e:" + e);
            }
            // Reset to Uri.EMPTY rather than null, so the field stays non-null after cleanup.
            activity.photoUri = Uri.EMPTY;
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
