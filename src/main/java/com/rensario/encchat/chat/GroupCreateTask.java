/*
 * Runnable that sends the "not_grp_create" notice for a new room. It takes the jid and name from
 * the MucProcessor and the context from MucHelper, and passes an empty recipient list and an empty
 * last argument.
 */
package com.rensario.encchat.chat;

import com.rensario.encchat.util.ServerApi;

import java.util.ArrayList;

class GroupCreateTask implements Runnable {
				
	final MucHelper owner;
    final MucProcessor helper;
    final ArrayList members;

	GroupCreateTask(MucHelper owner, MucProcessor helper, ArrayList members ){
	    this.owner = owner;
        this.helper = helper;
        this.members = members;
    }

	@Override
	public void run() {
       
        ServerApi.createRoomWithMembers(owner.context, 
                    helper.getRoomJid(), 
                    helper.roomName, members, 
                    new ArrayList<String>(), "not_grp_create", "");		
	}}
