/*
 * Runnable that sends the "not_grp_left" notice for one group through
 * ServerApi.createRoomWithMembers, using values captured by the constructor.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import app.chat.GroupConversation;
import com.rensario.encchat.util.ServerApi;

import java.util.ArrayList;

final class GroupLeaveTask implements Runnable {
        
        final Context context; 
        final String groupId; 
        final GroupConversation member;
        final ArrayList members;
        final ArrayList recipients;
                
        GroupLeaveTask(Context context, String groupId, GroupConversation member, ArrayList members, ArrayList recipients) {
                this.context = context;
                this.groupId = groupId;
                this.member = member;
                this.members = members;
                this.recipients = recipients;
        }

        @Override
        public void run() {    
                // The conversation's title fills the third argument, and null is passed as the
                // last one, where the other group notices pass a subject, URL or empty string.
                ServerApi.createRoomWithMembers(context, 
                        groupId,
                        member.getTitle(),
                        members,
                        recipients,
                        "not_grp_left", null);
        }        
}
