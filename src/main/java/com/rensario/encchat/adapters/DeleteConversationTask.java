/*
 * Extends the clear-conversation task so that, once it reports success, the confirmed conversation
 * is removed from the shared ConversationListManager instance; on failure nothing is changed.
 */
package com.rensario.encchat.adapters;

import android.app.Activity;

import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.tasks.ClearConversationTask;

class DeleteConversationTask extends ClearConversationTask {
	final DeleteConfirmListener parent;

	DeleteConversationTask(DeleteConfirmListener parent, Activity context) {
		super(context);
		this.parent = parent;
	}

	@Override
	public void onClearFinished(boolean success, Activity activity) {
		if (success) {
			ConversationListManager.getInstance().removeConversation(
					parent.conversation);
		}
	}
}
