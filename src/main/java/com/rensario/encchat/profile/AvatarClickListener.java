/*
 * Opens the contact's avatar in the zoomable image screen when the profile photo is tapped,
 * passing the owning ProfileHome's jid.
 */
package com.rensario.encchat.profile;

import android.content.Intent;
import android.view.View;

import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.ec.encchat.util.img.ImgViewZoom;

class AvatarClickListener implements View.OnClickListener
{
    final ProfileHome profileHome;

    AvatarClickListener(ProfileHome profileHome)
    {
        this.profileHome = profileHome;
    }

    private void openAvatar()
    {
        Intent openImg = new Intent(profileHome.getApplicationContext(), ImgViewZoom.class);
        openImg.putExtra(ProfileHome.FILE_TYPE_KEY, 20);
        openImg.putExtra(ProfileHome.JID_KEY, profileHome.jid);
        profileHome.startActivity(openImg);
    }

    @Override
    public void onClick(View v)
    {
        // Without a stored image file for this jid the tap does nothing, so the viewer never opens
        // empty.
        if (AvatarImageLoader.hasImageFile(profileHome.jid))
        {
            openAvatar();
        }
    }
}
