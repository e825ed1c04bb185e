/*
 * Runnable that announces added members. It gives each name the AppConfig.HOLDER_VALUE_E suffix,
 * reads the group's stored conference thumbnail, and sends both to ServerApi.createRoomWithMembers
 * with the "not_grp_add" notice.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.DbFacade;

import java.util.ArrayList;

final class GroupAddMembersTask implements Runnable {
				
    final String[] names;    			
    final Context context;    			
    final String groupId;
    final String sender;				
    final ArrayList recipients;

    GroupAddMembersTask(String[] names, Context context, String groupId, String sender, ArrayList recipients) {
        this.names = names;
        this.context = context;
        this.groupId = groupId;
        this.sender = sender;    			
        this.recipients = recipients;
    }

    @Override
    public void run() {    
        String myGroupSubject = "";
        ArrayList creators = new ArrayList();
        // Each name gets the suffix appended, e.g. m becomes m + HOLDER_VALUE_E, and the order of
        // names is kept.
        for (String m : names) {
            creators.add(m + AppConfig.HOLDER_VALUE_E );
        }
        
        myGroupSubject = DbFacade.getConferenceThumbnail(context, groupId);
        ServerApi.createRoomWithMembers(context, 
                    groupId, 
                    sender, creators, 
                    recipients, "not_grp_add", myGroupSubject);
    } 
}
