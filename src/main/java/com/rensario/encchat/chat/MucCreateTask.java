/*
 * Runnable that records one room event per member for the group name, each with an id of "MUC_N"
 * plus the current milliseconds (e.g. MUC_N1000) and a null last argument.
 */
package com.rensario.encchat.chat;

import android.content.Context;

final class MucCreateTask implements Runnable {
    
    final String[] members;
    final Context context;
    final String groupName;

    MucCreateTask(String[] members, Context context, String groupName) {
        this.members = members;
        this.context = context;
        this.groupName = groupName;
    }

    @Override
    public void run() {    
        for (String x : members) {
            MucHelper.recordRoomEvent(context, 
                    groupName, x, 
                    "MUC_N" + System.currentTimeMillis(),
                    null );
        }  
    } 
}
