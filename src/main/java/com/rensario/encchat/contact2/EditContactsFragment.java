/*
 * Shows the user's approved contacts for deletion and carries out the removal. Selecting a contact
 * checks the network and makes sure the contact is not the call listener's own identity. It then
 * opens a confirm dialog whose delete button calls deleteContact, which shows progress and passes
 * the contact to a background runnable. Contact updates arrive only between onResume and onPause,
 * and either refresh the adapter in place or reload the approved list on the UI thread.
 * removeContact is a static routine that clears a contact's request, keyring and subscription and
 * then calls ContactManager.deleteFriend.
 */
package com.rensario.encchat.contact2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.mobeta.android.dslv.DragSortListView;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.enc.sip.BaseCall;
import com.rensario.enc.sip.CallManager;
import com.rensario.encchat.activities.ContactSelectListener;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.app.connection.XmppStreamHandler;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import java.util.ArrayList;

/**
 * This fragment houses the list of friends allowing user to view and delete a friend.
 */
@SuppressLint("ClickableViewAccessibility")
public class EditContactsFragment extends com.rensario.encchat.main.MainFragment
		implements ChatEventListener, ContactSelectListener {
	
	static final String TAG = EditContactsFragment.class.getSimpleName();
	
	
	private DragSortListView listView;
	com.rensario.encchat.ui.screen.LoadingScreen progress;
	/**
	 * Package-visible so the helper runnables can reach it; it is created in onCreateView and
	 * stays null before the view exists.
	 */
	com.rensario.encchat.activities.ContactsEditAdapter adapter;
	
	/**
	 * Captured in onCreate; onCreateView and confirmDelete read it, so they rely on onCreate
	 * running first.
	 */
	Context appContext;

	

	/**
	 * Helper method to remove a contact
	 */
	public static void removeContact(Contact contact, Context context) { 
		// Local cleanup does not depend on the network: the pending request and keyring for this
		// contact id are deleted even when offline.
		ContactDatabase cdb = ContactDatabase.getInstance(context);

		cdb.deleteRequest(contact.getContactId());
		
		cdb.deleteKeyring(contact.getContactId());
		
		// The unsubscribe is sent only when online and a message sender exists. Otherwise it is
		// skipped with no retry here, while the remaining steps still run.
		if(ConnectionManager.getInstance(context).getConnectionState() == ConnectionState.ONLINE) {
			XmppStreamHandler xsh = ConnectionManager.getInstance(context).getMessageSender();
			if (xsh != null) {
				xsh.sendUnsubscribe(contact.getContactId());
			}
		}

		// remove from the last seen status map
		ChatService.lastSeenMap.remove(contact.getContactId());
		
		BackupRestoreTask backupTask = new BackupRestoreTask(context);
		backupTask.startBackupContact(contact.getContactId());
		
		// contacts without a phone number become other contacts, the rest app contacts
		if(TextUtils.isEmpty(contact.getPhoneNumber())){
			contact.setState(ContactState.OTHER);
		} else {
			contact.setState(ContactState.APP_CONTACT);
		}
		// deleteFriend receives the contact with its state already set. A null or empty phone
		// number gives OTHER; any other number gives APP_CONTACT.
		ContactManager.getInstance().deleteFriend(contact);
	}
	
	
	
	/**
	 * Confirmation dialog for deleting the contact
	 * @param selected the contact to delete
	 */
	private void confirmDelete(final Contact selected) {

		if(Validator.isActivityAlive(activity)) {
	
			if(messageBuilder==null) {
				messageBuilder = new com.rensario.encchat.emoji.ContactNameFormatter(appContext);
			}
	
			StatusDialogBuilder builder = new StatusDialogBuilder(101, getSherlockActivity());
			String text = getString(R.string.delete_friend);
			// The message is the delete_friend text followed directly by the contact's number and
			// a question mark, with no separator added.
			builder.setMessage(messageBuilder.format(text
							+ selected.getNumber() + "?"));
			builder.setPositiveButton(getResources().getString(R.string.btnDelete),
					new DeleteConfirmListener(this, selected));
			builder.setNegativeButton(getResources().getString(R.string.btnCancel),
					new CancelListener(this));
			builder.show();
		}
	
	}



	private void reloadApprovedContacts() {
		   // The list is read on the calling thread and only the adapter update is posted to the
		   // UI thread. An empty result makes ReloadListRunnable finish the activity.
		   ArrayList<Contact> contacts = ContactManager.getInstance().getContactsOfType(ContactState.APPROVED);
		   activity.runOnUiThread(new ReloadListRunnable(this, contacts));
	}
	
	

	private com.rensario.encchat.emoji.ContactNameFormatter messageBuilder;
	
	
	
	/**
	 * Returns the sip user name, or an empty string if there is no call listener.
	 */
	private String getSipUsername() {
		BaseCall sipCall = CallManager.getInstance(getSherlockActivity()).getListener();
		
		// An empty string here means the self check in onChatEvent matches no contact with a
		// non-empty id.
		return sipCall == null ? "" : sipCall.getJid();
	}
	
	
	
	

		/**
		 * Helper method to check if the network is connected
		 */
		final boolean isOnline(){
			return Validator.isNetworkConnected(getActivity());
		}

		

		
		
		 
		 ///////////////////////////////////////////////////////////
		 // PROGRESS DIALOG
		 ///////////////////////////////////////////////////////////

		/**
		 * Shows the progress dialog
		 */
		private void showProgress() {
			if(activity!=null) {
				activity.runOnUiThread(new ShowProgressRunnable(this));
			}
		}

		/**
		 * Dismisses the progress dialog.  This method checks if instance is null first. 
		 */
		final void cancelProgress() {
			// no progress dialog is initialized return
			if(progress==null)
				return;
			
			if (activity != null) {
				activity.runOnUiThread(new DismissProgressRunnable(this));
			}
			
		}

		/**
		 * Invokes the no connection dialog
		 */
		final void showNoConnectionMessage() {
			Validator.showInfoDialog(activity, R.string.no_connection_message);
		}
	
	
	
	@Override
	public void onChatEvent(UpdateEvent event) {
		// Status, name and image changes keep the current items and only refresh the adapter.
		// Every other update type rereads the approved contacts, which can finish the activity if
		// none remain.
		if (event instanceof ContactUpdate) {
			ContactUpdateType type = ((ContactUpdate) event).getType();
			switch (type) {
				case UPDATE_STATUS:
				case UPDATE_NAME:
				case UPDATE_IMAGE:
					activity.runOnUiThread(new RefreshAdapterRunnable(this));
					break;
				default:
					reloadApprovedContacts();
					break;
			}
		}
	}



	
	///////////////////////////////////////////////////////////
	// CONTACT SELECT LISTENER
	///////////////////////////////////////////////////////////


	@Override
	public void onChatEvent(Contact contact) {
		
		// Connectivity is checked here and again when the delete button is pressed, since the
		// network can drop while the dialog is open.
		if(!isOnline()) {
			showNoConnectionMessage();
		} else {
			// if the contact is self, it shouldn't be editable, show the disabled dialog instead
			String sipUsername = getSipUsername();
			if(sipUsername.equals(contact.getContactId())) {
				CallManager.getInstance(activity).showFunctionDisabledDialog(activity);
			} else {
				confirmDelete(contact);
			}
		}
		
		
	}



	 
	   

	public void setupListView() {
		
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.parseColor("#000000"));
		
	}
	
	
	
	public void deleteContact(final Contact contact) {
		// show the progress dialog
		showProgress();
		
		// The progress dialog is requested first. The contact is then handed to
		// ContactCheckRunnable on the background pool, so this method returns at once.
		BackgroundExecutor.submitToPool(new ContactCheckRunnable(this, contact));
	
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
    
    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	super.onCreate(savedInstanceState);
	    	appContext = getSherlockActivity().getApplicationContext();
	    	
	    	
	        
	        com.actionbarsherlock.app.ActionBar actionBar = getSherlockActivity().getSupportActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(true);
	        
	    	actionBar.setTitle(getResources().getString(R.string.edit_contacts_title));
	        
	    }
	 
	   
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
	    	 // With no container nothing is inflated and listView and adapter stay null; onDestroy
	    	 // tolerates this by checking adapter for null.
	    	 if(viewGroup == null) return null;
		    listView = (DragSortListView) inflater.inflate(R.layout.layout_edit_contacts_list, viewGroup, false);
	    	adapter = new com.rensario.encchat.activities.ContactsEditAdapter(appContext);
	    	adapter.setListener(this);
	    	
	        
	    
	        listView.setAdapter(adapter);
	        setupListView();
	        
	        
	    	return listView;
	    }
	    
	    
	    @Override
	    public void onDestroy() {
	    	
	    	// Progress is dismissed and the adapter's listener cleared, so the adapter no longer
	    	// calls back into this destroyed fragment.
	    	cancelProgress();
	    	
	    	if(adapter!=null) {
	    		adapter.setListener((com.rensario.encchat.activities.ContactSelectListener) null);
	    	}
	    	
	    	super.onDestroy();
	    }

	    
	    
	    
	    
	    @Override
		public void onPause() {
	    	ContactManager.getInstance().removeListener(this);
			super.onPause();
		}




		
		@Override
		public void onResume() {
			super.onResume();
			ContactManager.getInstance().addListener(this);
			// Reloading on resume picks up contact changes made while the listener was removed in
			// onPause.
			reloadApprovedContacts();
		}




		@Override
	    public void onSaveInstanceState(Bundle outState) {
	    	 super.onSaveInstanceState(outState);
	    	 
	    	outState.putAll(getArguments()!=null ? getArguments():new Bundle());
	    }

	    @Override
	    public void onStart() {
	        super.onStart();
	        
	   }
	    
	  

	   
	    @Override
	    public void onStop() {
	        super.onStop();
	        
	    }

		
		
		
		
		

}
