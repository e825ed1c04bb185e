/*
 * On confirmation, starts a DeleteConversationTask for the chosen conversation, passing its last
 * message time and the word "delete". It then dismisses the dialog, and the task removes the
 * conversation from the shared list on success.
 */
package com.rensario.encchat.adapters;

import android.content.DialogInterface;

import app.chat.Conversation;
import com.rensario.encchat.tasks.ClearConversationTask;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ConversationListAdapter parent;
	final Conversation conversation;

	DeleteConfirmListener(ConversationListAdapter parent,
			Conversation conversation) {
		this.parent = parent;
		this.conversation = conversation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		ClearConversationTask task = new DeleteConversationTask(this,
				parent.activity);
		// Any exception from starting the task is printed and swallowed, so the dialog below is
		// still dismissed.
		try {
			task.execute(new String[] { conversation.getLastMessageTime(), "delete" });
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.dismiss();

	}
}
