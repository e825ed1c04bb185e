package com.rensario.encchat.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rensario.encchat.adapters.ContactsAdapter;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.util.BackgroundExecutor;

import java.util.ArrayList;

/**
 * New chat: lists the approved friends with a search field; picking one opens the conversation
 * with that friend, and the new-group row opens the group selection.
 */
public class ChattingCompose extends BaseActivity {

	/**
	 * The open compose screen, so the group screen can close it once the group is made.
	 */
	public static ChattingCompose instance = null;

	ContactsAdapter contactAdapter;
	EditText filterEditText;
	View resetTextButton;

	/**
	 * Hands the loaded list to the adapter on the UI thread.
	 */
	final void updateContactList(ArrayList<Contact> list) {
		runOnUiThread(new ContactListUpdater(this, list));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.chatting_compose);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.compose);

		contactAdapter = new ContactsAdapter(this);
		ListView contactList = (ListView) findViewById(R.id.lv_contacts);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(new ContactItemClickListener(this));

		filterEditText = (EditText) findViewById(R.id.editTextFilterContact);
		filterEditText.addTextChangedListener(new SearchTextWatcher(this));
		resetTextButton = findViewById(R.id.imageViewResetText);
		resetTextButton.setOnClickListener(new ClearTextClickListener(this));
		findViewById(R.id.rl_newgroup).setOnClickListener(new GroupSelectionClickListener(this));

		BackgroundExecutor.submitToPool(new ContactListLoader(this));
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
		runOnUiThread(new AdapterRefresher(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
