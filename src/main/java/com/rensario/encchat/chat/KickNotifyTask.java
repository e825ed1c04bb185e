/*
 * Runnable that sends the removal notice for a group. MucProcessor.addMember starts it on its own
 * thread after the server removed the member. It forwards the room jid (held in owner), the rejoin
 * owner and both member lists to ServerApi.createRoomWithMembers under "not_grp_kick".
 */
package com.rensario.encchat.chat;

import com.rensario.encchat.util.ServerApi;

import java.util.ArrayList;

class KickNotifyTask implements Runnable {
    final String owner;
    final String rejoinOwner;
    final ArrayList currentMembers;
    final ArrayList recipients;
    final MucProcessor mucProcessor;

    KickNotifyTask(MucProcessor mucProcessor, String owner, String rejoinOwner, ArrayList cm, ArrayList r) {
        this.mucProcessor = mucProcessor;
        this.owner = owner;
        this.rejoinOwner = rejoinOwner;

        this.currentMembers = cm;
        this.recipients = r;
    }

    @Override
    public void run() {

        ServerApi.createRoomWithMembers(mucProcessor.context, owner, rejoinOwner, currentMembers, recipients, "not_grp_kick", null);
    }
}
