/*
 * Runnable that removes one occupant from the group room over XMPP; MucProcessor.addMember runs it
 * on its own thread.
 */
package com.rensario.encchat.chat;

import com.rensario.encchat.util.AppLogger;

import org.jivesoftware.smackx.muc.MultiUserChatManager;

class KickParticipantTask implements Runnable {
    final MucProcessor mucProcessor;
    final String member;

    KickParticipantTask(MucProcessor mucProcessor, String member) {
        this.mucProcessor = mucProcessor;
        this.member = member;
    }

    @Override
    public void run() {

        MultiUserChatManager mgr = MultiUserChatManager.getInstanceFor(mucProcessor.connection);
        // Re-resolves the room from the processor's current roomJid field and stores it back in
        // the shared chat field, so the processor's later calls use this instance too.
        mucProcessor.chat = mgr.getMultiUserChat(mucProcessor.roomJid);
        try {

            mucProcessor.chat.kickParticipant(member, "");

        } catch (Exception e) {
            // A failed kick is only logged; addMember does not wait for this thread, so its
            // server-side removal goes on regardless.
            AppLogger.logException(MucProcessor.TAG, e);
        }
    }
}
