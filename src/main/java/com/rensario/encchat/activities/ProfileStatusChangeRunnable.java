/*
 * Background task for a changed status message. If the activity's statusMessage differs from
 * AppSettings.getPassphrase, it logs the change and calls ChatService.isContactOnline with the new
 * text. A true result saves the text through savePassphrase, and false makes the activity refresh
 * option 3. Analytics is tracked either way, but not when the text is unchanged.
 */
package com.rensario.encchat.activities;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.settings.AppSettings;

class ProfileStatusChangeRunnable implements Runnable
{
    final ProfileRegistrationActivity activity;

    ProfileStatusChangeRunnable(ProfileRegistrationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (!activity.statusMessage.equals(AppSettings.getPassphrase()))
        {
            Logger.getInstance().logError("ProfileRegistrationActivity",
                    "PROFILE_CHANGE_STATUS", "The status has been changed",
                    "MASKINGID", AppSettings.getActivationKey());

            boolean status = ChatService.isContactOnline(activity.context, activity.statusMessage);
            if (status)
            {
                AppSettings.savePassphrase(activity.statusMessage);
            }
            else
            {
                //status not changed
                activity.refreshOption(3);
            }
            activity.analytics.trackEvent("User Profile", "Change What's Up", "Click");
        }
    }
}
