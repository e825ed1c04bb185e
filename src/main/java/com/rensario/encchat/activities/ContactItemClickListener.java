/*
 * Opens a conversation screen for the contact tapped in the compose screen's list, passing its id,
 * number and status message as extras.
 */
package com.rensario.encchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.model.contact.Contact;

class ContactItemClickListener implements AdapterView.OnItemClickListener{
	
	private final ChattingCompose owner;

	ContactItemClickListener(ChattingCompose owner){
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {			  
		Bundle bundle = new Bundle();
		
		
		// Looks the contact up by position among the adapter's displayed items, so a tap maps to
		// the row shown on screen.
		Contact contact = this.owner.contactAdapter.getDisplayedItem(position);
		
		bundle.putString("JID", contact.getContactId());
		// The display name extra carries the contact's number, not a separate name.
		bundle.putString("DISPLAY_NAME",
				contact.getNumber());
		bundle.putString("STATUS_MSG", contact.getStatusMessage());
				
		Intent intent = new Intent(this.owner, ConversationActivity_v3.class);
		// A distinct action string per launch keeps each intent from comparing equal to an earlier
		// one.
		intent.setAction("ConAct:" + System.currentTimeMillis());
		intent.putExtras(bundle);
		// CLEAR_TOP closes activities above an existing conversation screen in the task instead of
		// stacking another on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.owner.startActivity(intent);
	}	
}
