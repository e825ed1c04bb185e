/*
 * Opens the contact's shared-media screen from ProfileHome, or shows a short toast when there is
 * nothing to show; the choice rests on ProfileHome.mediaCountText, which loadContactData sets to a
 * file count or to the none-media string.
 */
package com.rensario.encchat.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.ProfileViewMedia;

class MediaClickListener implements View.OnClickListener
{
    final ProfileHome profileHome;

    MediaClickListener(ProfileHome profileHome)
    {
        this.profileHome = profileHome;
    }

    @Override
    public void onClick(View v)
    {
        // Compared case-insensitively with the same localized string loadContactData writes for
        // zero files; with 3 files the text is "3" and the screen opens.
        if (profileHome.mediaCountText.equalsIgnoreCase(profileHome.getResources().getString(R.string.none_media)))
        {
            Toast.makeText(profileHome.context, profileHome.getResources().getString(R.string.profilehome_noneMediafile), Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent intent = new Intent(profileHome.context, ProfileViewMedia.class);
            Bundle bundle = new Bundle();
            // The media screen receives the contact's jid under the JID extra key.
            bundle.putString(ProfileHome.JID_EXTRA, profileHome.jid);
            intent.putExtras(bundle);
            profileHome.startActivity(intent);
        }
    }

    
}
