/*
 * Opens ConversationActivity_v3 for a tapped chat row. It passes the conversation's id (from
 * getLastMessageTime), its title and its unread count as extras, and logs any failure during
 * lookup or launch instead of throwing it.
 */
package com.rensario.encchat.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.conversation.ConversationActivity_v3;

import app.chat.Conversation;

class ConversationClickListener implements AdapterView.OnItemClickListener
{
  final ChatFragment fragment;

  ConversationClickListener(final ChatFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> arg0, View arg1, int position,
      long arg3)
  {
    try
    {
      // A position with no conversation is logged and opens nothing.
      Conversation conversation = fragment.adapter.getConversation(position);
      AppLogger.logInfo("ChatFragment", "OnItemClick:conversation:"
          + conversation);
      if (conversation != null)
      {
        final Intent intent =
          new Intent(this.fragment.activity, ConversationActivity_v3.class);
        // The action includes the click time in milliseconds, which gives each launch a distinct
        // action string.
        intent.setAction("ConAct:" + System.currentTimeMillis());
        final Bundle bundle = new Bundle();
        bundle.putString("JID", conversation.getLastMessageTime());
        bundle.putString("DISPLAY_NAME", conversation.getTitle());
        bundle.putString("Unread", conversation.getUnreadCount());
        intent.putExtras(bundle);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
        // ConversationActivity_v3 in the task instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
      }
    }catch(Exception e)
    {
      AppLogger.logException("ChatFragment", e);
    }
  }
}
