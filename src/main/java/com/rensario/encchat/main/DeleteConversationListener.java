/*
 * Dialog button handler that starts a DeleteConversationTask for the conversation's id with the
 * "delete" argument, then dismisses the dialog.
 */
package com.rensario.encchat.main;

import android.content.DialogInterface;

import app.chat.Conversation;

class DeleteConversationListener implements DialogInterface.OnClickListener
{
  final ChatFragment fragment;
  final Conversation conversation;
  
  DeleteConversationListener(final ChatFragment fragment,
      final Conversation conversation)
  {
    this.fragment = fragment;
    this.conversation = conversation;
  }

  @Override
  public void onClick(DialogInterface arg0, int arg1)
  {
    DeleteConversationTask task = 
        new DeleteConversationTask(this, fragment.activity);

    try
    {
      // If starting the task fails, the exception is only printed, and the dialog is still
      // dismissed afterwards.
      task.execute(new String[]{conversation.getLastMessageTime(), "delete"});
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

    arg0.dismiss();
  }
}
