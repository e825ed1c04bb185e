/*
 * Chat tab of the share screen: lists the conversations from ConversationListManager, shows a
 * notice and hides the list and search bar when there are none, and filters rows as the search
 * field changes. It picks up the shared intent stored by SharingApplication, which
 * ChatItemClickListener then uses to send the media to the tapped conversation. The adapter is
 * only created when the list is non-empty.
 */
package com.rensario.encchat.main.sharingapp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensario.encchat.app.R;
import com.rensario.encchat.adapters.ConversationListAdapter;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.main.MainFragment;
import app.chat.Conversation;

import java.util.ArrayList;

@SuppressLint({ "NewApi", "InflateParams" })
public class ChatListFragment extends MainFragment {
	public static final String TAG = "Chat";

	public static final String EXTRA_DISPLAY_NAME = "DISPLAY_NAME";
	public static final String EXTRA_STATUS_MSG = "STATUS_MSG";
	public static final String EXTRA_JID = "JID";
	public static final String ACTION_PREFIX = "ConAct:";
	private ArrayList<Conversation> conversations;
	private ListView listView;
	private TextView emptyView;
	private View searchBar;
	// Static, so the last tapped conversation is shared by every instance of this fragment.
	static Conversation selectedMessage;

	// Set to 1 by ChatItemClickListener when a video or image share is sent; starts at 0.
	public static int shareMode = 0;
	ConversationListAdapter adapter;
	EditText searchField;
	ImageView clearButton = null;
	BindHelper mediaSender;
	Intent shareIntent;
	String shareType;

	private ProgressBar progressBar;

	private View rootView;

	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

	public void addSearchWatcher(EditText edtText) {
		if (adapter != null && edtText != null)
			edtText.addTextChangedListener(new SearchTextWatcher(this));
	}

	// Builds a fresh ChatListAdapter over the current list on each call when it is non-empty; when
	// it is empty no adapter is made, so adapter keeps its previous value, null on first show.
	public void refreshList() {
		if (!conversations.isEmpty()) {
			listView.setCacheColorHint(0);
			View v = listView.getFocusedChild();
			listView.requestFocus();
			listView.setOnItemClickListener(itemClickListener);
			adapter = new ChatListAdapter(this, activity, conversations);
			listView.setAdapter(adapter);

			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			emptyView.setVisibility(View.GONE);

			searchBar.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);

			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			searchBar.setVisibility(View.GONE);
		}

	}

	private AdapterView.OnItemClickListener itemClickListener = new ChatItemClickListener(
			this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.activity_listofmsg,
				container, false);
		rootView = rootview;
		// Call View Findby Id
		emptyView = (TextView) rootview.findViewById(R.id.txtNo_conversation);
		searchBar = (View) rootview.findViewById(R.id.searchfield);
		searchField = (EditText) rootview
				.findViewById(R.id.editTextFilterContact);
		clearButton = (ImageView) rootview
				.findViewById(R.id.imageViewResetText);
		listView = (ListView) rootview.findViewById(R.id.lst_isbox);
		progressBar = (ProgressBar) rootview.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		clearButton.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		searchBar.setVisibility(View.GONE);

		clearButton.setOnClickListener(new ClearSearchClickListener(this));

		// Loaded only when null, so an instance whose field is already set keeps its list across
		// view re-creation.
		if (conversations == null)
			conversations = ConversationListManager.getInstance()
					.getConversations();

		refreshList();
		// Must follow refreshList: with an empty list the adapter is still null and no search
		// watcher is attached.
		addSearchWatcher(searchField);

		// Reads the intent SharingApplication stored statically; its type decides which branch a
		// tap takes in ChatItemClickListener.
		shareIntent = SharingApplication.sharedIntent;
		shareType = shareIntent.getType();
		mediaSender = new BindHelper(getActivity());

		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
