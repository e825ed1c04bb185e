/*
 * Background task that pushes a changed display name to the server. When the activity's
 * displayName differs from the value AppSettings.getJid returns, it logs the change and requests
 * it through ServerApi. On success the name is saved locally; on an error reply the activity is
 * asked to refresh option 2. Analytics is tracked in both cases, and nothing runs when the name is
 * unchanged.
 */
package com.rensario.encchat.activities;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.settings.AppSettings;

class ProfileNameChangeRunnable implements Runnable
{
    final ProfileRegistrationActivity activity;

    ProfileNameChangeRunnable(ProfileRegistrationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (!activity.displayName.equals(AppSettings.getJid()))
        {
            Logger.getInstance()
                    .logError("ProfileRegistrationActivity", "PROFILE_CHANGE_NAME",
                            "The display name has been changed", "MASKINGID",
                            AppSettings.getActivationKey());
            String result = ServerApi.requestDisplayName(activity.context, activity.displayName);
            JsonResultHandler handler = new JsonResultHandler(result);
            if (!handler.hasError())
            {
                AppSettings.saveJid(activity.displayName);

            }
            else
            {
                //name not changed
                activity.refreshOption(2);
            }
            activity.analytics.trackEvent("User Profile", "Change display Name", "Click");
        }
    }
}
