/*
 * Applies a new room name to the info screen only when the mine flag is set. It then updates the
 * shown name and broadcasts a refresh carrying the conference id, the new name and
 * UPDATE_DELIVERED set to false. With the flag false it does nothing.
 */
package com.rensario.encchat.ui.screen;

import android.os.Bundle;

import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

class MUCInfoRoomNameRunnable implements Runnable {
    final MUCInfoScreen screen;
    final boolean mine;
    final String roomName;

    MUCInfoRoomNameRunnable(MUCInfoScreen screen, boolean mine, String roomName) {
        this.screen = screen;
        this.mine = mine;
        this.roomName = roomName;
    }

    @Override
    public void run() {
        if (this.mine) {
            this.screen.updateDisplayName(this.roomName);
            Bundle bundle = new Bundle();
            bundle.putString("JID", this.screen.conferenceId);
            bundle.putBoolean("UPDATE_DELIVERED", false);
            bundle.putString("ROOM_NAME_UPDATE", this.roomName);
            LocalBroadcastHelper.getInstance().sendBroadcast(this.screen.hostActivity, ChatService.XMPP_REFRESH_ACTION, bundle);
        }
    }
}
