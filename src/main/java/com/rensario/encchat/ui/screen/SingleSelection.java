package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.rensario.encchat.adapters.SingleSelectionAdapter;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.util.BackgroundExecutor;

import java.util.ArrayList;

/**
 * Lists contacts so the user can pick one. In MODE_FORWARD the title changes and a confirm dialog
 * names the chosen contact. Contact events are only received while the screen is resumed.
 */
public class SingleSelection extends com.actionbarsherlock.app.SherlockActivity implements ChatEventListener {
	public static final String TAG = SingleSelection.class.getSimpleName();
	public static final String EXCEPT_KEY = "except";
	public static final String MODE_KEY = "mode";

	public static final int MODE_SELECT = 0;
	public static final int MODE_FORWARD = 1;

	int mode = MODE_SELECT;

	ArrayList<Contact> excludedContacts;

	private ListView contactList;
	private TextView manualText;
	EditText filterEditText;
	ImageView resetTextButton;
	private Bundle extras;

	LoadingScreen loadingDialog;

	SingleSelectionAdapter contactAdapter;

	private TextWatcher filterWatcher = new SearchTextWatcher(this);

	private View.OnClickListener resetClickListener = new SearchClearListener(this);

	private AdapterView.OnItemClickListener contactClickListener = new SelectionItemClickListener(
			this);

	/**
	 * Resolves the given ids to known contacts, skipping unknown ones.
	 */
	private ArrayList<Contact> toContacts(ArrayList<String> filtered) {
		// Never returns null. A null id list, such as a missing except list, gives an empty
		// result.
		ArrayList<Contact> out = new ArrayList<Contact>();

		if (filtered != null) {
			for (String jabberId : filtered) {
				Contact contact = ContactManager.getInstance().findById(
						jabberId);

				if (contact != null) {
					out.add(contact);
				}
			}
		}

		return out;
	}

	private void showNoConnectionMessage(Activity context) {
		Validator.showInfoDialog(context, R.string.no_connection_message);
	}

	void showForwardDialog(Contact contact) {
		if (Validator.isActivityAlive(this)) {
			StatusDialogBuilder builder = new StatusDialogBuilder(100, this);
			builder.setMessage(getString(R.string.chat_text_forward_to) + " "
					+ contact.getNumber());
			builder.setPositiveButton(R.string.dialog_ok,
					new SelectionConfirmListener(this, contact));
			builder.setNegativeButton(R.string.dialog_cancel,
					new SelectionCancelListener(this));

			builder.show();
		}
	}

	void showHasConnectionMessage(Activity context) {
		Validator.showInfoDialog(context, R.string.has_connection_message);
	}

	/**
	 * The launch extras are added last. Any JID or DISPLAY_NAME key already in them replaces the
	 * contact's values.
	 */
	void returnSelectedContact(final Contact p) {
		Intent result = new Intent();
		result.putExtra("JID", p.getContactId());
		result.putExtra("DISPLAY_NAME", p.getNumber());
		result.putExtras(extras);

		this.setResult(RESULT_OK, result);
		this.finish();
	}

	void updateContactList(final ArrayList<Contact> filtered) {
		runOnUiThread(new SelectionUpdateRunnable(this, filtered));
	}

	/**
	 * Without a network only a dialog is shown. Otherwise the progress view goes up and the block
	 * check runs on the background pool.
	 */
	void selectContact(final Contact p) {
		if (!isConnected(this)) {
			showNoConnectionMessage(this);
		} else {
			showProgress();
			BackgroundExecutor.submitToPool(new BlockCheckTask(this, p));
		}
	}

	private boolean isConnected(Activity context) {
		return Validator.isNetworkConnected(context);
	}

	private void initViews() {
		manualText = (TextView) findViewById(R.id.text_manual);
		contactList = (ListView) findViewById(R.id.listView1);
		resetTextButton = (ImageView) findViewById(R.id.imageViewResetText);
		filterEditText = (EditText) findViewById(R.id.editTextFilterContact);

		manualText.setVisibility(View.GONE);
		resetTextButton.setVisibility(View.GONE);

		contactAdapter = new SingleSelectionAdapter(this);

		contactList.setVisibility(View.VISIBLE);
		contactList.setFastScrollEnabled(true);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(contactClickListener);

		resetTextButton.setOnClickListener(resetClickListener);
		filterEditText.addTextChangedListener(filterWatcher);
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.select_contact));
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		if (mode == MODE_FORWARD) {
			actionBar.setTitle(getResources().getString(R.string.chat_text_forward_to));
		}
	}

	/**
	 * Cancelling also reports RESULT_OK, but the intent carries no JID. Callers tell a cancel from
	 * a pick by checking for that extra, not the result code.
	 */
	final void cancelSelection() {
		Intent result = new Intent();

		this.setResult(RESULT_OK, result);
		this.finish();
	}

	final void showManualEntry() {
		if (manualText != null)
			manualText.setVisibility(View.VISIBLE);

		if (contactList != null)
			contactList.setVisibility(View.GONE);
	}

	final void showContactList() {
		if (manualText != null)
			manualText.setVisibility(View.GONE);

		if (contactList != null)
			contactList.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on every resume and on every contact update other than status, name or image, so
	 * reloads can be requested repeatedly.
	 */
	private void loadContacts() {
		BackgroundExecutor.submitSerial(new SelectionLoadRunnable(this));
	}

	private void showProgress() {
		runOnUiThread(new SelectionRefreshTask(this));
	}

	/**
	 * Does nothing until loadingDialog has been set.
	 */
	final void refreshContacts() {
		if (loadingDialog != null) {
			runOnUiThread(new SelectionRefreshRunnable(this));
		}
	}

	@Override
	public void onChatEvent(UpdateEvent update) {
		// Events that are not contact updates are ignored.
		if (update instanceof ContactUpdate) {
			ContactUpdateType type = ((ContactUpdate) update).getType();

			// Status, name and image changes only need the visible rows redrawn. Any other update
			// type reloads the whole list.
			switch (type) {
			case UPDATE_STATUS:
			case UPDATE_NAME:
			case UPDATE_IMAGE:
				runOnUiThread(new SelectionNotifyRunnable(this));
				break;

			default:
				loadContacts();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			finish();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.enableSecureWindow(this);

		setContentView(R.layout.single_selection);

		// The launch extras are read on a fresh start and after a recreation alike, since the saved
		// state holds no mode or except keys. The bundle is read without a null check, so this
		// screen must be started with extras. A missing mode key reads as 0, which is MODE_SELECT.
		savedInstanceState = getIntent().getExtras();

		mode = savedInstanceState.getInt(MODE_KEY);

		// The same bundle is echoed back to the caller in returnSelectedContact.
		extras = savedInstanceState;
		excludedContacts = toContacts(savedInstanceState
				.getStringArrayList(EXCEPT_KEY));

		// The mode must be read before this, because the forward title depends on it.
		setupActionBar();
		initViews();
	}

	@Override
	protected void onPause() {
		OfflineManager.getInstance(this).onActivityEnd();
		// The listener is detached here and re-added in onResume, so updates reach this screen
		// only while it is visible.
		ContactManager.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ContactManager.getInstance().addListener(this);

		OfflineManager.getInstance(this).onActivityStart();
		// Reload on every resume to pick up contact changes that arrived while the listener was
		// detached.
		loadContacts();
	}
}
