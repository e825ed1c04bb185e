/*
 * Screen that lists contact requests in one of two modes, chosen once in onCreate from the boolean
 * "request" intent extra. One mode shows new incoming requests together with locally remembered
 * cancelled ones; the other shows pending requests, which also get a long-click menu. While
 * resumed, the screen is registered with ContactManager and turns contact updates into list
 * reloads or adapter refreshes. Network and database work goes to BackgroundExecutor tasks built
 * with this activity: reloads are queued through submitSerial and other work through submitToPool.
 * Results return to the screen through runOnUiThread or Validator.runOnMainThread, and
 * connectivity is checked before approve, deny and retry.
 */
package com.rensario.encchat.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.adapters.ContactRequestAdapter;
import com.rensario.encchat.adapters.ContactRequestListener;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.contact2.MaskingIdFragment;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.notification.NotificationProcessor;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.friend.exchange.IdentityExchangeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class ContactsRequest extends com.actionbarsherlock.app.SherlockFragmentActivity implements AdapterView.OnItemLongClickListener, ChatEventListener, ContactRequestListener {

	/**
	 * Item id of the back entry added in onCreateOptionsMenu; onOptionsItemSelected treats it like
	 * the home button and finishes the activity.
	 */
	private static final int REQUEST_CODE_DEFAULT = 1;

	/**
	 * Server error codes: handleApproveError compares ERROR_INVALID_REQUEST as a string, and
	 * resendRequest counts ERROR_ALREADY_SENT as a successful resend, the same as status 1000.
	 */
	public static final int ERROR_INVALID_REQUEST = 4095;
	public static final int ERROR_ALREADY_SENT = 4092;


	/**
	 * Created in onCreate with the mode; its listener is cleared in onDestroy so the adapter keeps
	 * no reference back to this activity.
	 */
	ContactRequestAdapter requestAdapter;
	
	static final String TAG = ContactsRequest.class.getSimpleName();

	/**
	 * refreshList posts its runnable only while this is non-null.
	 */
	LoadingScreen listAdapter;

	/**
	 * Set once in onCreate; it decides the data source and sort order in getRequests, whether
	 * long-click is enabled, and the title chosen in onStart.
	 */
	private RequestType mode;
	
	/**
	 * Copies made by addCancelled for FRIEND_REQUEST_CANCEL events. getRequests appends them only
	 * in NEW_REQUESTS mode, RECEIVE_FRIEND_REQUEST removes them by contact id, and onResume
	 * empties the list, so entries last only until the next resume.
	 */
	private ArrayList<Contact> cancelledRequests = new ArrayList<Contact>();

	/**
	 * errorCode is compared through String.valueOf(code).equals, so a null code falls to the else
	 * branch. Example: "4095" or "4093" go to handleDuplicateRequest, which does nothing, while
	 * "500" or null show the already-connected dialog. The code is logged first in every case.
	 */
	void handleApproveError(Contact contact, String errorCode) {

		AppLogger.logDebug(TAG, " approveRequestError: approve request error: " + errorCode + " : " + contact.getContactId());
		Logger.getInstance().logInfo(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_SEND", "Failed, error code: " + errorCode, "MASKINGID", AppSettings.getActivationKey());

		if (String.valueOf(ERROR_INVALID_REQUEST).equals(errorCode) || String.valueOf(4093).equals(errorCode)) {
			handleDuplicateRequest(contact);

		} else {

			showAlreadyConnectedError();

		}

	}


	/**
	 * The list is handed to ContactsListUpdater on the main thread, so this may be called from a
	 * worker.
	 */
	void showRequests(ArrayList<Contact> contactList) {
		Validator.runOnMainThread(new ContactsListUpdater(this, contactList));
	}

	/**
	 * Sorts the list of {@link Contact}s in place.
	 * 
	 * @param contactList
	 *            - list of <code>Contact</code>s to sort
	 * @param ascending
	 *            - ordering flag passed to the comparator
	 */
	private void sortRequests(ArrayList<Contact> contactList, boolean ascending) {

		// getRequests passes true for new requests and false for pending ones; the list is
		// reordered in place.
		Collections.sort(contactList, new AccountTimeComparator(this, ascending));
	}

	/**
	 * The message is the delete_friend string followed by the contact's number and "?". The
	 * positive button runs FriendRequestDialogListener for this contact, and the negative button
	 * has no listener.
	 */
	void confirmDeleteRequest(final Contact req) {

		Logger.getInstance().logError(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_DELETE_PENDING", "Begin", "MASKINGID", AppSettings.getActivationKey());
		final StatusDialogBuilder builder = new StatusDialogBuilder(StatusDialogBuilder.TYPE_WARNING, this);
		builder.setMessage(getString(R.string.delete_friend) + req.getNumber() + "?");
		builder.setCancelable(true);

		builder.setPositiveButton(getResources().getString(R.string.delete), new FriendRequestDialogListener(this, req));
		builder.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.show();
	}

	/**
	 * Posted through runOnUiThread so that worker threads can request the loading screen too.
	 */
	private void showLoading() {
		runOnUiThread(new ContactsScreenRunnable(this));
	}

	/**
	 * The loading screen is requested first, then DeleteFriendRequestTask is queued on the pool.
	 */
	final void deleteRequest(Contact req) {

		showLoading();
		BackgroundExecutor.submitToPool(new DeleteFriendRequestTask(this, req));

	}


	final void refreshList() {
		
		if (listAdapter != null) {
			
			runOnUiThread(new RefreshContactsRunnable(this));
		}

	}


	/**
	 * Queues AcceptContactTask for the contact on the pool; nothing is removed here directly.
	 */
	final void removeRequest(Contact reqContact) {

		BackgroundExecutor.submitToPool(new AcceptContactTask(this, reqContact));

	}

	final void showAlreadyConnectedError() {
		Validator.showInfoDialog(ContactsRequest.this, R.string.has_connection_message);
	}


	/**
	 * Offline, only the no-connection dialog is shown and no task is queued; online,
	 * ResendFriendRequestTask is queued on the pool.
	 */
	final void retryIfOnline(Contact contact) {

		if (!ChatService.isNetworkConnected(ContactsRequest.this)) {

			showNoConnectionMessage();


		} else {

			BackgroundExecutor.submitToPool(new ResendFriendRequestTask(this, contact));

		}

	}


	/**
	 * Displays the no connection message
	 */
	final void showNoConnectionMessage() {
		int message = R.string.no_connection_message;

		Validator.showInfoDialog(ContactsRequest.this, message);
	}

	final void resendRequest(Contact contact) {
		// Runs on the calling thread; only the toast in refreshUi is posted to the UI thread.
		// Status 1000 or ERROR_ALREADY_SENT counts as success, logs the resend and shows the
		// success toast. Any other status logs a failure and shows the already-connected dialog.
		IdentityExchangeManager manager = new IdentityExchangeManager(this);
		int status = manager.getStatus(contact);
		switch (status) {

			case 1000:
			case ERROR_ALREADY_SENT:

				refreshUi();
				Logger.getInstance().logError(ContactsRequest.class.getSimpleName(), "FRIEND_REQUEST_RESEND", "Success", "MASKINGID", AppSettings.getActivationKey());
				break;

			default:
				Logger.getInstance().logInfo(ContactsRequest.class.getSimpleName(), "FRIEND_REQUEST_RESEND", "Failed", "MASKINGID", AppSettings.getActivationKey());
				showAlreadyConnectedError();
				break;

		}

	}


	private void refreshUi() {
		// Posted through runOnUiThread, so resendRequest and checkRequest can call this from a
		// worker.
		runOnUiThread(new AddFriendSuccessToast(ContactsRequest.this));

	}

	final void checkRequest(Contact contact) {
		// Sends an SMS request for the contact's formatted number with the application context. A
		// result without error shows the success toast; any error shows the already-connected
		// dialog.
		HttpIdentityExchangeHelper exchangeHelper = new HttpIdentityExchangeHelper();

		if (!exchangeHelper.sendSmsRequest(getApplicationContext(), contact.getFormattedNumber()).hasError()) {
			refreshUi();

		} else {
			showAlreadyConnectedError();

		}
	}

	private void reloadRequests() {
		// Reloads go through submitSerial, while the other work here uses submitToPool.
		BackgroundExecutor.submitSerial(new LoadContactsRunnable(this));
	}

	/**
	 * Approves the pending {@link Contact} request
	 */
	private void approveRequest(final Contact contact) {
		// Offline, only the no-connection dialog is shown and nothing is queued. This is the path
		// taken by the Contact overload of onChatEvent.
		if (!ChatService.isNetworkConnected(this)) {

			showNoConnectionMessage();

		} else {
			Logger.getInstance().logError(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_APPROVE", "Begin", "MASKINGID", AppSettings.getActivationKey());
			// show loading screen
			showLoading();
			// do this on worker thread
			BackgroundExecutor.submitToPool(new RetrieveUserTask(this, contact));

		}

	}

	final ArrayList<Contact> getRequests() {
		// In NEW_REQUESTS mode the list holds ContactManager's NEW_REQUEST contacts; otherwise it
		// holds pending contacts. Example: 2 new requests and 1 cancelled copy give 3 entries,
		// sorted with ascending true. In pending mode, cancelled copies are never added and the
		// sort flag is false.
		ArrayList<Contact> requests;

		if (mode == RequestType.NEW_REQUESTS) {
			requests = ContactManager.getInstance().getContactsOfType(ContactState.NEW_REQUEST);
		} else {
			requests = ContactManager.getInstance().getPendingContacts();
		}
		
		/*
		 * Cancelled requests are listed together with the new ones
		 */
		if (mode == RequestType.NEW_REQUESTS) {
			requests.addAll(cancelledRequests);
		}

		sortRequests(requests, mode == RequestType.NEW_REQUESTS);
		
		return requests;
	}
	
	/**
	 * Nothing to do for this error
	 */
	private void handleDuplicateRequest(Contact contact) {
	}

	/**
	 * Logs the approved contact id and queues ApproveFriendLogRunnable on the pool.
	 */
	final void onApproveComplete(Contact contact) {

		AppLogger.logDebug(TAG, " approveRequestComplete: approve success: " + contact.getContactId());
		BackgroundExecutor.submitToPool(new ApproveFriendLogRunnable(this));
	}

	/**
	 * Reached from onDeny. Offline, only the no-connection dialog is shown; online, the loading
	 * screen is requested and DenyFriendRequestTask is queued on the pool.
	 */
	private void removePendingRequest(Contact contact) {

		if (!ChatService.isNetworkConnected(this)) {
			showNoConnectionMessage();

		} else {
			// show loading screen
			showLoading();
			BackgroundExecutor.submitToPool(new DenyFriendRequestTask(this, contact));

		}

	}

	/**
	 * Blocking HTTP deny call whose response is parsed with JsonResultHandler. The result is false
	 * only when the response has an error with status code -2; success and every other error
	 * return true. Example: an error with code -1 still returns true.
	 */
	final boolean denyRequest(Contact contact) {

		boolean removeFromList = true;

		Logger.getInstance().logError(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_DENY", "Begin", "MASKINGID", AppSettings.getActivationKey());
		HttpIdentityExchangeHelper exchangeHelper = new HttpIdentityExchangeHelper();

		String statusResponse = exchangeHelper.denyRequest(ContactsRequest.this, contact.getContactId(), contact.getInternalId());

		JsonResultHandler resultHandler = new JsonResultHandler(statusResponse);

		AppLogger.logDebug(TAG, " denyRequest: " + contact.getInternalId() + " : " + resultHandler.getStatusCode() + " : " + resultHandler.getStatusMessage());

		if (resultHandler.hasError() && resultHandler.getStatusCode() == -2) {

			removeFromList = false;

		}
		return removeFromList;

	}

	final void acceptRequest(final Contact contact) {

		// The stored request for this contact id is deleted before the contact's state changes.
		ContactDatabase.getInstance(ContactsRequest.this).deleteRequest(contact.getContactId());

		// update contact locally and simply delete request
		if (!TextUtils.isEmpty(contact.getPhoneNumber())) {
			// TextUtils.isEmpty treats null as empty, so a contact with a null or empty phone
			// number becomes OTHER instead.
			contact.setState(ContactState.APP_CONTACT);

		} else {
			contact.setState(ContactState.OTHER);

		}

		// The updated contact is passed to ContactManager.denyFriendRequest; then a backup of this
		// contact id starts and ClearContactTask is queued on the pool.
		ContactManager.getInstance().denyFriendRequest(contact);

		BackupRestoreTask backupTask = new BackupRestoreTask(ContactsRequest.this);
		backupTask.startBackupContact(contact.getContactId());

		BackgroundExecutor.submitToPool(new ClearContactTask(ContactsRequest.this,  contact));

	}

	@Override
	protected void onDestroy() {
		if(requestAdapter != null) {
			requestAdapter.setRequestListener(null);
		}
		super.onDestroy();
	}

	private void removeCancelled(Contact cancelledCt) {
		// Removal goes through the iterator, which allows entries to be dropped while looping.
		// Every entry with a matching contact id is removed, duplicates included.
		Iterator<Contact> i = cancelledRequests.iterator();
		while (i.hasNext()) {
			Contact contact = i.next();
			String contactId = contact.getContactId();
			if(contactId.equals(cancelledCt.getContactId())) {
				i.remove();
			}
		}
	}

	private void addCancelled(Contact cancelledCt) {


		// A null contact is ignored. The stored entry is a new Contact copying the id, the number
		// as jid, the pending-sync flag, status message and last-updated time, with state forced
		// to OTHER. Repeated cancels for one id are not merged.
		if (cancelledCt != null) {

			Contact contact = new Contact();
			contact.setContactId(cancelledCt.getContactId());
			contact.setJid(cancelledCt.getNumber());
			contact.setPendingSync(cancelledCt.isPendingSync());
			contact.setStatusMessage(cancelledCt.getStatusMessage());
			contact.setState(ContactState.OTHER);
			contact.setLastUpdated(cancelledCt.getLastUpdated());
			cancelledRequests.add(contact);

		}
	}

	@Override
	public void onChatEvent(UpdateEvent event) {

		// Events other than ContactUpdate are ignored. Status, name and image changes only notify
		// the adapter on the UI thread, without reloading; both delete types do nothing; every
		// other type reloads. For cancel and receive events the cancelled list changes before the
		// reload is queued, so the reload's getRequests sees the change.
		if (event instanceof ContactUpdate) {

			ContactUpdateType updateType = ((ContactUpdate) event).getType();

			switch (updateType) {

				case UPDATE_STATUS:
				case UPDATE_NAME:
				case UPDATE_IMAGE:
					runOnUiThread(new NotifyDataChangedRunnable(this));
					break;

				case FRIEND_REQUEST_CANCEL:

					// update cancelled requests list
					addCancelled(((ContactUpdate)event).getContact());
					reloadRequests();
					break;
				case RECEIVE_FRIEND_REQUEST:
					removeCancelled(((ContactUpdate)event).getContact());
					reloadRequests();

					break;
				case DELETE_CONTACT:
				case DELETE_FRIEND:
					break;

				case TERMINATED:
					reloadRequests();
					break;

				default:
					reloadRequests();
					break;

			}
		}
	}


	/**
	 * Starts approving the given contact.
	 */
	@Override
	public void onChatEvent(Contact contact) {
		approveRequest(contact);

	}


	/**
	 * Deny goes through removePendingRequest and its connectivity check.
	 */
	@Override
	public void onDeny(Contact contact) {
		removePendingRequest(contact);

	}


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_contacts_request);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);


		Intent request = getIntent();
		// A missing "request" extra reads as false and opens the pending-requests list.
		boolean newRequests = request.getBooleanExtra("request", false);
		mode = newRequests ? RequestType.NEW_REQUESTS : RequestType.PENDING_REQUESTS;


		ListView list = (ListView) findViewById(R.id.lv_contacts);

		// Long-click options exist only for pending requests.
		if (mode == RequestType.PENDING_REQUESTS) {
			list.setOnItemLongClickListener(this);
		}


		requestAdapter = new ContactRequestAdapter(mode, getApplicationContext());
		requestAdapter.setRequestListener(this);

		// setup the adapter for the list
		list.setAdapter(requestAdapter);


	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		menu.add(0, REQUEST_CODE_DEFAULT, 0, getResources().getString(R.string.menu_item_back)).setShowAsAction(6);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {


		// The contact is the adapter's displayed item at the clicked position, and
		// ContactDialogListener handles the chosen option. Returning true consumes the long click.
		Contact contact = requestAdapter.getDisplayedItem(pos);

		StatusDialogBuilder builder = new StatusDialogBuilder(this);
		builder.setDismissible(true);
		builder.setItems(getResources().getStringArray(R.array.options_pending_for_approve_longclick), new ContactDialogListener(this, contact));
		builder.show();

		return true;
	}


	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		
		boolean retVal;
		
		// Both the action-bar home button and the back menu entry finish the activity; other items
		// go to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
			case REQUEST_CODE_DEFAULT:
				finish();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	@Override
	protected void onPause() {
		
		// Undoes onResume: the listener is removed so no updates arrive while paused, and the same
		// preference reset and notification cancel run as in onResume.
		OfflineManager.getInstance(this).onActivityEnd();
		ContactManager.getInstance().removeListener(this);
		AppPreferences.initInstance(getApplicationContext()).setContactOk(0);
		
		NotificationProcessor.getInstance().cancelNotification(734);
		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Cancelled copies are dropped on every resume, before the reload that reads them; the
		// listener is registered only after the reload is queued.
		cancelledRequests.clear();
		reloadRequests();
		
		ContactManager.getInstance().addListener(this);
		OfflineManager.getInstance(this).onActivityStart();
		AppPreferences.initInstance(getApplicationContext()).setContactOk(0);
		
		NotificationProcessor.getInstance().cancelNotification(734);
		
	}

	@Override
	protected void onStart() {
		super.onStart();

		// New-request mode uses request_contacts_title; pending mode uses contact_pendings_action.
		final int friendsAction = mode == RequestType.NEW_REQUESTS ? R.string.request_contacts_title : R.string.contact_pendings_action;
		setTitle(getResources().getString(friendsAction));
	}


	@Override
	public void setTitle(CharSequence title) {
		// Sets the title on both the activity and the Sherlock action bar.
		super.setTitle(title);
		getSupportActionBar().setTitle(title);
	}
}
