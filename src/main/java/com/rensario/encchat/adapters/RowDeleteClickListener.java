/*
 * Handles a row's delete tap. Unpinned conversations go straight to the adapter's delete dialog,
 * while pinned ones first need a network check, stored in the adapter's connected flag, and show a
 * no-connection message instead when offline.
 */
package com.rensario.encchat.adapters;

import android.view.View;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import app.chat.Conversation;

class RowDeleteClickListener implements View.OnClickListener
{
	final ConversationListAdapter parent;
	final Conversation conversation;
	
	RowDeleteClickListener(ConversationListAdapter parent, Conversation conversation) 
	{
		this.parent = parent;	
		this.conversation = conversation;
	}

	@Override
	public void onClick(View v) {
		if(!conversation.isPinned())
		{
			parent.showDeleteDialog(conversation);
		}
		else
		{
			parent.connected = Validator.isNetworkConnected(parent.activity);
			if(!parent.connected)
			{
				Validator.showInfoDialog(parent.activity,R.string.no_connection_message);
			}
			else
			{
				parent.showDeleteDialog(conversation);
			}
			
		}	
		
	}
	
}
