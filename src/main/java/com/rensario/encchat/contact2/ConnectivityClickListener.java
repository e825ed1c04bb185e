/*
 * Click handler on MaskingIdFragment. When the network is up it sends a friend request for the
 * fragment's selected contact; otherwise it shows the fragment's no-connection notice.
 */
package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.app.Validator;

class ConnectivityClickListener
    implements android.view.View.OnClickListener
{

    public void onClick(View view)
    {
        if (!Validator.isNetworkConnected(fragment.activity))
            fragment.showNoConnection();
        else
            fragment.sendFriendRequest(fragment.selectedContact);
    }

    final MaskingIdFragment fragment;

    ConnectivityClickListener(MaskingIdFragment maskingIdFragment)
    {
        fragment = maskingIdFragment;
    }
}
