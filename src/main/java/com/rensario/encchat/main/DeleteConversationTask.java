/*
 * ClearConversationTask subclass whose completion hook removes the deleted conversation from
 * ConversationListManager. It finds the entry to remove by the id from getLastMessageTime.
 */
package com.rensario.encchat.main;

import android.app.Activity;

import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.tasks.ClearConversationTask;

class DeleteConversationTask extends ClearConversationTask
{
  /**
   * Holds the dialog listener that carries the conversation the user chose.
   */
  final DeleteConversationListener parent;
  
  DeleteConversationTask(final DeleteConversationListener parent,
      final Activity activity)
  {
    super(activity);
    this.parent = parent;
  }
  
  @Override
  public void onClearFinished(boolean result, Activity activity)
  {
    // Drop the conversation from the cached list once the delete succeeded
    if(result)
    {
    // The entry is looked up again by id, so the object removed is the manager's current entry
    // rather than the dialog's conversation object.
    ConversationListManager.getInstance().removeConversation(
          ConversationListManager.getInstance().findConversationById(
          parent.conversation.getLastMessageTime()));
      }
  }
}
