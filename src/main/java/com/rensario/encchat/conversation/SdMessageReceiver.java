/*
 * Replaces a displayed message with a removal notice when a self-destruct broadcast arrives. The
 * SD extra is parsed as JSON into a SelfDestructMessage, and its message id finds the old entry in
 * the adapter. A new ConversationContentData copies the old entry's fields but carries a text
 * message holding the removed-message string. Its sendDate is rebuilt from the delete time stored
 * in the database. The new entry goes into the shared ConversationAdapter.messages holder at the
 * old entry's index, and the adapter redraws on the UI thread.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.conversation.history.SelfDestructMessage;

import org.json.JSONObject;

/**
 * Receives and handles selfdestruct messages.
 */
class SdMessageReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    SdMessageReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        // Any failure is logged and leaves the list unchanged, including a missing SD extra, bad
        // JSON, an unknown id, or a delete time without '#'.
        try {
            // Get SelfDestruct data from intent
            JSONObject jsonObject = new JSONObject(extras.getString("SD"));
            SelfDestructMessage message = new SelfDestructMessage();
            message.fromJson(jsonObject);

            String msgId = message.getMsgId();
            String contactJid = message.getFromMe();

            ChatMessage msg = ChatMessage.createSelfDestruct(ChatMessage.TEXT_CODE, context.getResources().getString(R.string.chat_text_message_has_been_removed), "-1");

            ConversationHolder holder = ConversationAdapter.messages;

            ConversationContentData oldContent = activity.messageAdapter.getMessageById(msgId);
            // Media messages keep the raw value of their media info as the timestamp; other
            // messages keep timeStamp.
            String timestamp = oldContent.getMediaInfo() == null ? oldContent.timeStamp : oldContent.getMediaInfo().getRawValue();

            ConversationContentData newContent = new ConversationContentData(msgId, oldContent.type,
                    oldContent.formattedTime, oldContent.recordId, oldContent.senderJid,
                    contactJid, oldContent.status, msg.toJson().toString(),
                    timestamp, oldContent.msgType, oldContent.realJid,
                    true, oldContent.mediaKey, oldContent.isSentBySms());

            String dbContentString = DbFacade.getMessageDeleteTime(context, msgId);
            // Keeps the second '#'-separated field of the stored delete time behind a "-1#"
            // prefix; for example, "x#120" becomes "-1#120".
            newContent.getMessage().sendDate = "-1#" + dbContentString.split("#")[1];
            newContent.setMucStatus(oldContent.getMucStatus());

            // The shared static holder is edited directly, so the adapter finds the new entry at
            // the same position.
            holder.setMessageAt(holder.indexOfMsgId(msgId), newContent);
            // Notify adapter with new content
            activity.messageAdapter.notifyOnUiThread(activity);
        } catch (Exception e) {
            AppLogger.logError("ConversationActivity_v3", "SDReceiver onReceive e: " + e);
        }
    }
}
