/*
 * Runnable started by GroupPhotoUploadCallback after a logo upload. It sends the
 * "not_grp_chg_logo" notice with the new logo URL, reads the context, group and members from that
 * callback, and sends an empty recipient list.
 */
package com.rensario.encchat.chat;

import com.rensario.encchat.util.ServerApi;

import java.util.ArrayList;

class GroupLogoUpdateTask implements Runnable {
            
    final GroupPhotoUploadCallback owner;
    final String logoUrl;

    GroupLogoUpdateTask(GroupPhotoUploadCallback owner, String logoUrl) {
        this.owner = owner;
        this.logoUrl = logoUrl;
    }

    @Override
    public void run() {        
        ServerApi.createRoomWithMembers(owner.appContext, 
                owner.groupId, null, owner.members, new ArrayList<String>(), "not_grp_chg_logo", logoUrl);        
    }
}
