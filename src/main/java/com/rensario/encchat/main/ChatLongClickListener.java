/*
 * Handles a long press on a chat row. It looks up that row's conversation in the chat fragment's
 * adapter and picks a menu array based on whether the conversation id is a group (MUC) id. It then
 * shows a dismissible StatusDialogBuilder whose item clicks go to a LongClickMenuListener.
 */
package com.rensario.encchat.main;

import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import app.chat.Conversation;

class ChatLongClickListener implements AdapterView.OnItemLongClickListener
{
  final ChatFragment chatFragment;
  
  ChatLongClickListener(final ChatFragment chatFragment)
  {
    this.chatFragment = chatFragment;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> arg0, final View itemView,
      final int position, long arg3)
  {
    Conversation conversation = chatFragment.adapter.getConversation(position);
    if (conversation != null)
    {
      // The id used for the group check and handed to the menu listener is the value returned by
      // getLastMessageTime.
      final String jid = conversation.getLastMessageTime();
      int arrayId = R.array.list_of_msg_longclick;
      // Group ids switch to the group variant of the menu array.
      if (MucHelper.isMucJid(jid))
  {
        arrayId = R.array.list_of_msg_longclick_group;
  }
      try
  {
        StatusDialogBuilder builder =
          new StatusDialogBuilder(chatFragment.activity);
        builder.setDismissible(true);
        builder.setItems(arrayId, new LongClickMenuListener(this,
            conversation, jid));
    builder.show();
    // Returning true consumes the long press. A null conversation, or any exception while building
    // or showing the dialog, returns false instead.
    return true;
  }
      catch (Exception e)
  {
        AppLogger.logError("ChatFragment", "doLongClickItem:e:" + e);
  }
  }
    return false;
  }
}
