/*
 * Runnable that sends the group rename notice: MucProcessor.updateRoomName starts it on a new
 * thread once the server accepts the rename. It passes the plain, unencoded subject, the
 * recipients and an empty second list to ServerApi.createRoomWithMembers under "not_grp_chg_name".
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.ServerApi;

import java.util.ArrayList;

final class ChangeRoomNameTask implements Runnable {
            final Context context;
            final String roomJid;
            final String subject;
            final ArrayList recipients;

            ChangeRoomNameTask(Context context, String roomJid, String subject, ArrayList recipients) {
                this.context = context;
                this.roomJid = roomJid;
                this.subject = subject;
                this.recipients = recipients;
            }

            @Override
            public void run() {

                ServerApi.createRoomWithMembers(context, roomJid, subject, recipients, new ArrayList<String>(), "not_grp_chg_name", null);

            }
        }
