/*
 * Alarm receiver for one message's self-destruct. It replaces the message in the shared adapter
 * list with a copy whose content is the removed-message text, records the timer in the database
 * and passes the media reference to FileCleaner. When the message's position lies between
 * pendingRequestCode and pendingMode inclusive, it also broadcasts a conversation-list refresh.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.file.FileCleaner;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;

public class SelfDetructAlarmBroadcast extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Defaults to -1. It is overwritten from the list at the step below, so the intent's value
    // reaches the range check only if the first block fails before that step.
    int position = intent.getIntExtra("position",-1);


    String msgId = intent.getStringExtra("msgId");
    String senderJid = intent.getStringExtra("senderJid");
    String getMediaRefId = intent.getStringExtra("getMediaRefId");
    String fromMe = intent.getStringExtra("fromMe");

    Resources res = KryptoApplication.getInstance().getResources();
    String selfDestructMsg = res.getString(R.string.chat_text_message_has_been_removed);
    String mt = "txt";
    // Replacement content: type txt carrying the removed-message string, with sd set to -1 and rdf
    // to 0.
    String ct = "{\"ct\":\"" + selfDestructMsg + "\",\"mt\":\"" + mt + "\",\"sd\":\"-1\",\"rdf\":\"0\"}";
    intent.getStringExtra("mucName");
    int msgMucColor = intent.getIntExtra("mucColor", -1);
    // Its text after the first '#' becomes the new sendDate, e.g. "x#123" gives "-1#123". A null
    // value or one without '#' throws here, skipping the replacement.
    String smStatus = DbFacade.getMessageDeleteTime(context, msgId);


    AppLogger.logInfo("Selfdestruct", "Self destruct: BABABA" + senderJid + "-----" + fromMe);

    // Kept apart from the second try block, so a failure here, such as a message no longer in
    // the open list, still lets the file cleanup run.
    try {
      // Static list shared with the adapter. A msgId not found there leaves selectedMessage null,
      // and the next line then throws into the catch.
      ConversationHolder messages = ConversationAdapter.messages;
      ConversationContentData selectedMessage = messages.getMessageById(msgId);
      // Copies every field of the old message except fromMe, which comes from the intent, and the
      // content, which becomes ct.
      ConversationContentData conversationContentData = new ConversationContentData(
        msgId, selectedMessage.type, selectedMessage.formattedTime, selectedMessage.recordId, selectedMessage.senderJid,
        fromMe, selectedMessage.status, ct,
        selectedMessage.timeStamp, selectedMessage.msgType, selectedMessage.realJid, true, selectedMessage.mediaKey, selectedMessage.isSentBySms());
      conversationContentData.getMessage().sendDate = "-1#" + smStatus.split("#")[1];

      // Looked up again from the list; -1 means the message is not there, and then no muc colour
      // is applied.
      position = messages.indexOfMsgId(msgId);
      if (position != -1) {
        conversationContentData.setMucStatus(msgMucColor);
      }

      AppLogger.logInfo("Selfdestruct", "Self destruct: BABABA" + conversationContentData.getContactName() + "-----" + fromMe);


      messages.setMessageAt(position, conversationContentData);
    } catch (Exception e) {
      AppLogger.logDebug("SelfDetructAlarmBroadcast", "Placeholder replacement failed for " + msgId + ": " + e);
    }
    try{

      DbFacade.updateSelfDestructTimer(context, msgId);
      new FileCleaner(context, senderJid)
              .deleteFilesThenRun(getMediaRefId,
                      new SelfDestructBroadcastRunnable(this, getMediaRefId, context));
      AppLogger.logInfo("Selfdestruct", "Self destruct:" + position);


      Bundle bundle = new Bundle();
      // The bundle carries value "Adapter" as the refresh broadcast's payload.
      bundle.putString("value","Adapter");
      int one =  (ConversationActivity_v3.pendingRequestCode);
      int two = (ConversationActivity_v3.pendingMode);
      AppLogger.logDebug("SelfDetructAlarmBroadcast",""+position + " -- " + one + "--" + two);
      // Inclusive range test, e.g. with bounds 10 and 30, position 25 broadcasts and position 31
      // does not.
      if(position>=one && position<=two)
      {
          AppLogger.logDebug("SelfDetructAlarmBroadcast","King " + position);
        LocalBroadcastHelper.getInstance().sendBroadcast(context,"BRC_XMPP_REFRESH_LISTCONVERSATION",bundle);

      }
    }
    catch(Exception e){
      AppLogger.logDebug("SelfDetructAlarmBroadcast", "Media cleanup or refresh failed for " + msgId + ": " + e);
    }
  }


}
