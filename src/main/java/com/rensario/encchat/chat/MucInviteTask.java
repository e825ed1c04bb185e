/*
 * Runnable that invites members on the current XMPP connection from ConnectionManager, using a
 * MucProcessor built with an empty room name and the given account.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.app.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

final class MucInviteTask implements Runnable {
    
    final Context context;
    final String account;
    final String[] members;

    MucInviteTask(Context context, String account, String[] members) {
        this.context = context;
        this.account = account;
        this.members = members;
    }

    @Override
    public void run() {    
        XMPPTCPConnection connection = ConnectionManager.getInstance(context).getConnection();
        MucProcessor helper = new MucProcessor(connection, context, "", account);
        try {
            // The array is copied into a new ArrayList, so the callee gets a resizable list; any
            // exception is printed and dropped, with no retry or report.
            helper.inviteMembers(new ArrayList<String>(Arrays.asList(members)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    } 
}
