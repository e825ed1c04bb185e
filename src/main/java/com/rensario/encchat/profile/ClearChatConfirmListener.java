package com.rensario.encchat.profile;

import android.content.DialogInterface;
import android.os.Bundle;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

class ClearChatConfirmListener implements DialogInterface.OnClickListener
{
    final ClearChatClickListener clearListener;

    ClearChatConfirmListener(ClearChatClickListener clearListener)
    {
        this.clearListener = clearListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The clear runs as a task (its parameters a String[], as the task reads them). The
        // broadcast and finish() below don't wait for its result.
        new ClearChatTask(this, clearListener.profileHome).execute(new String[]{clearListener.profileHome.jid, "clear"});

        Bundle bundle = new Bundle();
        // Receivers of XMPP_REFRESH_ACTION get clear=true and the jid of the cleared contact.
        bundle.putBoolean("clear", true);
        bundle.putString(ProfileHome.JID_EXTRA, clearListener.profileHome.jid);
        LocalBroadcastHelper.getInstance().sendBroadcast(clearListener.profileHome, ChatService.XMPP_REFRESH_ACTION,
                bundle);
        clearListener.profileHome.finish();
    }
}
