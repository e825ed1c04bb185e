/*
 * Carries a chat event to the UI thread for ProfileHome.onContactEvent; the cast holds because
 * ProfileHome.onChatEvent builds this only after an instanceof ContactUpdate check.
 */
package com.rensario.encchat.profile;

import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.UpdateEvent;

class ContactEventRunnable implements Runnable
{
    final ProfileHome profileHome;
    final UpdateEvent event;

    ContactEventRunnable(ProfileHome profileHome, UpdateEvent event)
    {
        this.profileHome = profileHome;
        this.event = event;
    }

    @Override
    public void run()
    {
        profileHome.onContactEvent((ContactUpdate) event);
    }
}
