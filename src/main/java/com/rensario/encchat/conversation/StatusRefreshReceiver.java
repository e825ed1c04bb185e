/*
 * Reacts to status broadcasts but acts only on group updates for the open chat. The extras give a
 * jid, an online flag and a status text, and all three are logged. When the jid is the open chat,
 * is a group jid and the MUC update flag is set, a background message load starts. The subtitle is
 * rewritten with the member names, and the title with the group title plus the member count. The
 * edit bar is shown only if the current account is among the members.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.chat.MucHelper;

import app.chat.GroupMember;

import java.util.ArrayList;

/**
 * Receives and handles status refresh broadcasts.
 */
class StatusRefreshReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    StatusRefreshReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The empty default covers intents without extras; if KEY_JID is missing from non-empty
        // extras, jid becomes null, and the exception from equals is caught and logged.
        String jid = "";
        boolean statusIsOnline = false;
        String statusText = null;

        if (intent.getExtras() != null) {
            jid = intent.getStringExtra("KEY_JID");
            statusIsOnline = intent.getBooleanExtra("KEY_BOOLEAN_STATUS_ISONLINE", false);
            statusText = intent.getStringExtra("KEY_STATUS_TEXT");
        }

        AppLogger.logInfo("ConversationActivity_v3", "StatusRefreshReceiver:" + intent + ":" + jid + ":" + statusIsOnline + ":" + statusText);
        try {
            if (jid.equals(activity.chatJid) &&
                    MucHelper.isMucJid(jid) &&
                    intent.getBooleanExtra("KEY_BOOLEAN_MUC_UPDATE", false)) {
                // THREAD_POOL_EXECUTOR runs the load with argument 1 in parallel with other
                // AsyncTasks instead of queuing it serially.
                new MessageLoadTask(activity, activity.chatJid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                activity.subtitleView.setText(activity.contactNameFormatter.format(activity.groupChat.getMemberNames()));
                activity.groupName = activity.groupChat.getTitle();
                // For example, a title "Team" with 4 members shows as "Team (4)".
                activity.groupName += " (" + activity.groupChat.getMembers().size() + ")";
                activity.titleView.setText(activity.contactNameFormatter.format(activity.groupName));
                activity.isLoading = true;
                ArrayList<GroupMember> members = new ArrayList<GroupMember>(activity.groupChat.getMembers().values());
                boolean amInGroup = false;
                // Stops at the first member whose jid equals the current account's jid.
                for (int i = 0; i < members.size(); i++) {
                    GroupMember member = members.get(i);
                    if (ChatService.getCurrentJid().equals(member.getJid())) {
                        amInGroup = true;
                        break;
                    }
                }
                // INVISIBLE rather than GONE keeps the bar's space reserved when the user is not a
                // member.
                activity.editBar.setVisibility((amInGroup ? View.VISIBLE : View.INVISIBLE));
            }
        } catch (Exception ex) {
            AppLogger.logError("ConversationActivity", "statusRefreshReceiver:e:" + ex);
        }
    }
}
