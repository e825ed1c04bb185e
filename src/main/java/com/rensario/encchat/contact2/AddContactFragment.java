/*
 * Lists the app's own contacts and the phone's contacts for multiple selection, then adds the
 * checked ones: app contacts are restored on a background pool and phone contacts are invited by
 * SMS. onCreateView builds the views and calls refreshContacts, which queries ContactManager,
 * drops terminated app contacts and posts the list to the adapter on the UI thread.
 * refreshSelectionUi recomputes the add button and the select-all menu item from the adapter's
 * counts after each change. While resumed, the fragment is registered with ContactManager, so
 * contact updates redraw or reload the list on the main thread. pendingCount, completedCount and
 * failedCount are compared in handleAddResult to tell when a batch of restores is finished.
 */
package com.rensario.encchat.contact2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contacts.ContactsAdapter;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model.contact.ContactStatus;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.friend.exchange.IdentityExchangeManager;
import enc.dallas.krypto.activation.AccountStatus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint({"InflateParams", "DefaultLocale"})
public class AddContactFragment extends MainFragment implements ChatEventListener {

	public static String ACTION_REFRESH_CONTACTS = "BRC_REFRESH_LISTCONTACT";
	// Read in onCreate as an int, -1 when absent; a positive value keeps app contacts out of the
	// list in refreshContacts.
	public static String EXTRA_EXTEND_FREE_TRIAL = "EXTEND_FREE_TRIAL";
	// More checked phone contacts than this brings up a warning dialog, and exactly this many
	// makes allSelected report true.
	public static final int MAX_SMS_SELECTION = 20;
	public static final String TYPE_SMS = "SMS";

	private final String TAG = "AddContactFragment";
	private final int MENU_SELECT_ALL = 1001;
	private Context context;
	// selectedCount is set to the checked count in addSelectedContacts and decremented by each
	// handleAddResult; extendFreeTrial stays -1 until onCreate reads the intent.
	private int selectedCount = 0, extendFreeTrial = -1;
	private ViewGroup rootView;
	private Button addButton;
	private MenuItem selectAllMenuItem;
	EditText filterEditText;
	ImageView resetImageView;
	ContactsAdapter contactAdapter;
	// handleAddResult treats a batch as done when completedCount reaches pendingCount; only
	// pendingCount is replaced in addSelectedContacts.
	AtomicInteger pendingCount = new AtomicInteger(0), // add contacts
																// event count
			completedCount = new AtomicInteger(0), // complete event count
			failedCount = new AtomicInteger(0); // fail event count

	// Backing list for the adapter, rebuilt by refreshContacts; updateSelectAllMenu checks its
	// size and addSelectedContacts iterates over a copy of it.
	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	private View.OnClickListener maskingClickListener = new SettingsClickListener(
			this);

	private View.OnClickListener addButtonListener = new RefreshClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extendFreeTrial = activity.getIntent().getIntExtra(
				EXTRA_EXTEND_FREE_TRIAL, -1);
		context = getSherlockActivity().getApplicationContext();
		// Starts empty and is filled once refreshContacts posts the list through
		// updateContactList.
		contactAdapter = new ContactsAdapter(activity,
				new ArrayList<Contact>());
		setupActionBar();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The fixed id lets onOptionsItemSelected recognise the item; setActionTitle and
		// setSelectAllVisible do nothing until this item exists.
		selectAllMenuItem = menu.add(0, MENU_SELECT_ALL, 0,
				R.string.select_all_menu_content);
		selectAllMenuItem.setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.activity_contacts_add,
				null);
		initViews();

		// initViews must run first, because refreshSelectionUi and addFilterWatcher use addButton
		// and filterEditText.
		refreshContacts(true);
		addFilterWatcher(filterEditText);
		refreshSelectionUi();
		onContactsReady();
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_SELECT_ALL:
			// Toggles the selection: if allSelected is true everything is cleared, otherwise
			// everything is selected; with exactly 20 phone contacts checked, pressing it clears
			// them.
			contactAdapter.selectAll(!allSelected());
			contactAdapter.notifyDataSetChanged();
			refreshSelectionUi();
			// Selecting all can push the phone count past MAX_SMS_SELECTION, which brings up a
			// dialog suggesting to untick some.
			showUntickSuggestion();
			break;
		case android.R.id.home:
			activity.finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onPause() {
		// Removing the listener here and adding it in onResume means events only arrive while the
		// fragment is in the foreground.
		ContactManager.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ContactManager.getInstance().addListener(this);
	}

	@Override
	public void onChatEvent(UpdateEvent event) {
		if (event instanceof ContactUpdate) {
			ContactUpdateType type = ((ContactUpdate) event).getType();
			((ContactUpdate) event).getContact();
			switch (type) {
			// Status, name and image changes only redraw the rows; a finished restore rebuilds the
			// list and a reset runs SetFlagRunnable.
			case UPDATE_STATUS:
			case UPDATE_NAME:
			case UPDATE_IMAGE:
				activity.runOnUiThread(new NotifyDataRunnable(this));
				break;
			case RESTORE_CONTACT_FINISHED:
				Validator.runOnMainThread(new RefreshListRunnable(this));
				break;
			case RESET:
				Validator.runOnMainThread(new SetFlagRunnable(this));
				break;
			default:
				break;
			}
		}
	}

	// Re-stars contacts whose formatted number matches a remembered one, ignoring case. Only the
	// first match per number is starred. For example, [+601] against [+601, +601, +602] stars the
	// first +601 only and returns 1.
	private int markSelectedContacts(ArrayList<Contact> contacts,
			ArrayList<String> maskingIds) {
		int selectedCount = 0;
		// With no remembered numbers, the stars set earlier are left as they are and 0 is
		// returned.
		if (maskingIds.size() != 0) {
			for (Contact c : contacts) {
				c.setStarred(false);
			}
			for (String maskingId : maskingIds) {

				for (int i = 0; i < contacts.size(); i++) {
					Contact contact = contacts.get(i);

					if (maskingId.equalsIgnoreCase(contact.getFormattedNumber())) {
						selectedCount++;
						contact.setStarred(true);
						break;
					}
				}
			}
		}

		return selectedCount;
	}

	private ArrayList<Contact> queryContacts(ContactState state) {
		return ContactManager.getInstance().getContactsOfType(state);
	}

	private void setActionTitle(int titleResId) {
		// The options menu may be created after the view, so a call made before then is ignored.
		if (selectAllMenuItem != null) {
			selectAllMenuItem.setTitle(activity.getString(titleResId));
			selectAllMenuItem.setVisible(true);
		}
	}

	private void showConfirmDialog(int msgId, final Runnable positionAction) {
		if (Validator.isActivityAlive(activity)) {
			// The dialog is not cancelable and has only an OK button, so OK is the one way out and
			// always runs positionAction through DismissAndRunListener.
			StatusDialogBuilder builder = new StatusDialogBuilder(
					100, activity);
			builder.setCancelable(false);
			builder.setMessage(msgId);
			builder.setPositiveButton(R.string.dialog_ok,
					new DismissAndRunListener(this, positionAction));
			builder.show();
		}
	}

	private void addFilterWatcher(EditText editText) {
		editText.addTextChangedListener(new PhoneTextWatcher(this));
	}

	// Each result adds one to completedCount, and the result that makes it equal pendingCount ends
	// the batch. For example, with 3 restores pending, the third result finishes the activity,
	// after a connection toast only if failedCount is 0.
	void handleAddResult(Contact contact) { // handle add contact result
		IdentityExchangeManager exchangeManager = new IdentityExchangeManager(context);
		switch (exchangeManager.getStatus(contact)) {
		// result codes counted as a failed add
		case 1000:
		case 4092:
			failedCount.addAndGet(1);
			notifyResultChanged();
			break;
		default:
			break;
		}

		selectedCount--;
		completedCount.addAndGet(1);
		if (completedCount.get() == pendingCount.get()) {

			if (failedCount.get() == 0)
				finishIfDone();
			if (activity != null)
				activity.finish();
		}
	}

	private void removeTerminated(ArrayList<Contact> contacts) {
		if (contacts != null) {
			// Matches go into a separate list that is removed afterwards, because removing from
			// the list being iterated would throw ConcurrentModificationException; a null list is
			// ignored.
			ArrayList<Contact> list = new ArrayList<Contact>();
			for (Contact c : contacts) {
				if (c.getStatus() == ContactStatus.TERMINATED)
					list.add(c);
			}
			contacts.removeAll(list);
		}
	}

	// A full reload resets the selection: app contacts are starred and phone contacts unstarred.
	// Otherwise the checked contacts are remembered by formatted number and re-starred after the list
	// is rebuilt.
	void refreshContacts(boolean reloadAll) {
		// An empty list has no earlier selection to keep, so a full reload is done instead.
		if (contacts.isEmpty())
			reloadAll = true;// force condition

		// Checked numbers are read from the adapter before the list is cleared, so they can be
		// re-starred after the rebuild.
		ArrayList<String> currentMaskingIds = reloadAll ? new ArrayList<String>()
				: extractMaskingIds(contactAdapter.getCheckedItems());
		contacts.clear();
		ArrayList<Contact> appContacts = queryContacts(ContactState.APP_CONTACT);
		removeTerminated(appContacts);
		ArrayList<Contact> phoneContacts = queryContacts(ContactState.PHONE_CONTACT);

		if (reloadAll) {
			for (Contact c : phoneContacts) {
				c.setStarred(false);
			}
			for (Contact c : appContacts) {
				c.setStarred(true);
			}
		}

		// extendFreeTrial of 0 or -1 includes app contacts first; any positive value shows phone
		// contacts only.
		if (extendFreeTrial <= 0)
			contacts.addAll(appContacts);// app contacts are left out when
											// extending a free trial
		contacts.addAll(phoneContacts);

		if (!reloadAll)
			markSelectedContacts(contacts, currentMaskingIds);

		// The adapter is updated on the UI thread, so this method can also be called from non-UI
		// callbacks.
		updateContactList(contacts);
	}

	// Returns the formatted numbers of the given contacts in the same order, keeping duplicates.
	private ArrayList<String> extractMaskingIds(ArrayList<Contact> items) {
		ArrayList<String> datas = new ArrayList<String>();

		for (Contact contact : items) {
			datas.add(contact.getFormattedNumber());
		}

		return datas;
	}

	private void initViews() {
		ListView listView = (ListView) rootView
				.findViewById(R.id.add_listview_contacts);
		addButton = (Button) rootView.findViewById(R.id.button_add_contacts);
		RelativeLayout layoutMaskingId = (RelativeLayout) rootView
				.findViewById(R.id.add_masking_id);

		filterEditText = (EditText) rootView
				.findViewById(R.id.editTextFilterContact);
		resetImageView = (ImageView) rootView
				.findViewById(R.id.imageViewResetText);

		// The add button and the clear icon stay hidden until there is a selection or filter text.
		addButton.setVisibility(View.GONE);
		resetImageView.setVisibility(View.GONE);
		layoutMaskingId.setOnClickListener(maskingClickListener);
		addButton.setOnClickListener(addButtonListener);

		filterEditText.requestFocus();
		listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		listView.setOverScrollMode(ListView.OVER_SCROLL_ALWAYS);
		listView.setOnItemClickListener(itemClickListener);
		listView.setTextFilterEnabled(true);
		listView.setFocusable(true);
		listView.setCacheColorHint(Color.TRANSPARENT);
		resetImageView.setOnClickListener(new SearchFieldClearListener(this));

		listView.setAdapter(contactAdapter);
		// Without this, onCreateOptionsMenu would not be called and the select-all item would
		// never appear.
		setHasOptionsMenu(true);
	}

	// Past the SMS limit, a dialog whose OK runs SelectItemRunnable for that list position is
	// shown.
	void checkSmsLimit(int position) {
		if (contactAdapter.getPhoneSelectedCount() > MAX_SMS_SELECTION) {
			showConfirmDialog(R.string.add_sms_warn_limit,
					new SelectItemRunnable(this, position));
		}
	}

	private void notifyContactUpdated(Contact contact) {
		if (activity != null)
			activity.runOnUiThread(new ConnectionToastTask(this));
	}

	private void setSelectAllVisible(boolean visible) {
		if (selectAllMenuItem != null) {
			selectAllMenuItem.setVisible(visible);
		}
	}

	private void onContactsReady() {
		activity.runOnUiThread(new ContactsReadyRunnable(this));
	}

	private void updateContactList(final ArrayList<Contact> contacts) {
		if (activity != null)
			activity.runOnUiThread(new AddContactsRunnable(this, contacts));
	}

	private void setupActionBar() {
		final ActionBar ba = getSherlockActivity().getSupportActionBar();
		ba.setDisplayHomeAsUpEnabled(true);
		ba.setHomeButtonEnabled(true);
		ba.setDisplayShowCustomEnabled(true);
		ba.setDisplayShowTitleEnabled(true);
		ba.setTitle(activity.getResources().getString(
				R.string.add_contacts_activity_title));
	}

	// Recipients are joined with ";" for the smsto URI, for example a, b and c give smsto:a;b;c,
	// and the display string is joined with ",". [MASKING_ID] in the body is replaced with the
	// value saved in AccountStatus.
	private void sendSmsInvites(ArrayList<Contact> contacts) {
		String phones = "";
		String dis = "";
		for (int i = 0; i < contacts.size(); i++) {
			String phone = contacts.get(i).getNormalizedPhone();
			String name = contacts.get(i).getFormattedNumber();
			if (i == 0) {
				phones += phone;
				dis += name;
			} else {
				phones += ";" + phone;
				dis += "," + name;
			}
		}
		try {
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + phones));
			String smsBody = activity.getString(R.string.setting_text_body_SMS);
			smsBody = smsBody.replace("[MASKING_ID]",
					AccountStatus.loadFromPreferences(context).getMaskingId());
			smsIntent.putExtra("sms_body", smsBody);
			startActivity(smsIntent);
		} catch (Exception ex) {

		}
		// add SMS friend
		BackgroundExecutor.submitToPool(new FriendRequestRunnable(this, dis,
				contacts));
	}

	final void refreshSelectionUi() {
		updateAddButton();
		updateSelectAllMenu();
	}

	// No checked items hides the button; when allSelected is true it shows the select-all text,
	// otherwise [COUNT] is replaced, so 3 checked items show the number 3.
	private void updateAddButton() {
		int checkCount = contactAdapter.getCheckedCount();
		if (checkCount == 0) {
			addButton.setVisibility(View.GONE);
		} else {
			addButton.setVisibility(View.VISIBLE);
			if (allSelected()) {
				addButton.setText(activity.getString(R.string.add_selected_all));
			} else if (checkCount > 0) {
				String btnText = activity.getString(R.string.add_selected);
				btnText = btnText.replace("[COUNT]",
						String.valueOf(checkCount));
				addButton.setText(btnText);
			}
		}
	}

	private void updateSelectAllMenu() {
		// Select-all is offered only when the filter is empty and the list has contacts; its title
		// reflects allSelected.
		if (!hasFilterText() && contacts.size() != 0) {
			setSelectAllVisible(true);
			if (allSelected())
				setActionTitle(R.string.deselect_all_menu_content);
			else
				setActionTitle(R.string.select_all_menu_content);
		} else
			setSelectAllVisible(false);
	}

	private boolean hasFilterText() {
		final String filterText = filterEditText.getText().toString();
		return !TextUtils.isEmpty(filterText);
	}

	// True when every item is checked, or when exactly MAX_SMS_SELECTION phone contacts are
	// checked, so 20 of 50 phone contacts counts as all.
	private boolean allSelected() {
		return (contactAdapter.getCheckedCount() == contactAdapter
				.getTotalCount())
				|| (contactAdapter.getPhoneSelectedCount() == MAX_SMS_SELECTION);
	}

	final void showMaskingFragment() {
		// The tag lookup keeps a second MaskingIdFragment from being pushed; a new one replaces
		// the contacts container and goes on the back stack.
		MaskingIdFragment f = (MaskingIdFragment) getSherlockActivity().getSupportFragmentManager()
				.findFragmentByTag("MaskingID");
		filterEditText.setText("");
		if (f == null) {
			MaskingIdFragment newFragment = new MaskingIdFragment();
			FragmentTransaction transaction = getSherlockActivity().getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.contacts_container, newFragment,
					"MaskingID");
			transaction.addToBackStack("MaskingID");
			transaction.commit();
		}
	}

	final void addSelectedContacts() {
		selectedCount = contactAdapter.getCheckedCount();
		// Without a network nothing is sent and only a message is shown.
		if (!Validator.isNetworkConnected(context))
			showNoConnectionMessage();
		else {
			// The loop runs over a copy, so refreshContacts clearing this.contacts cannot change
			// it mid-iteration.
			ArrayList<Contact> contacts = new ArrayList<Contact>(
					this.contacts);
			ArrayList<Contact> smsContacts = new ArrayList<Contact>();
			ArrayList<Contact> restoreContacts = new ArrayList<Contact>();
			// Only starred app contacts are counted in pendingCount; SMS invites are not tracked
			// by handleAddResult.
			pendingCount = new AtomicInteger(0);

			for (Contact contact : contacts) {
				if (contact.isStarred()) {
					if (contact.isAppContact()) {
						pendingCount.addAndGet(1);
						restoreContacts.add(contact);
					} else
						// invite via sms
						smsContacts.add(contact);
				}
			}

			for (Contact contact : restoreContacts) {
				BackgroundExecutor.submitToPool(new RestoreContactRunnable(this, contact));
			}

			if (smsContacts.size() > 0) {
				sendSmsInvites(smsContacts);
			}

			// The activity is finished right after the tasks are submitted, without waiting for
			// the restores to complete.
			activity.finish();
		}
	}

	private void showNoConnectionMessage() {
		Validator.showInfoDialog(activity, R.string.no_connection_message);
	}

	final void finishIfDone() {
		if (activity != null)
			activity.runOnUiThread(new ConnectionToastRunnable(this));
	}

	private void notifyResultChanged() {
		if (activity != null)
			activity.runOnUiThread(new AddFriendToastRunnable(this));
	}

	private void showUntickSuggestion() {
		// Over the limit, the dialog's OK runs RefreshAndSubmitRunnable.
		if (contactAdapter.getPhoneSelectedCount() > MAX_SMS_SELECTION) {
			showConfirmDialog(R.string.add_sms_suggest_untick,
					new RefreshAndSubmitRunnable(this));
		}
	}

}
