/*
 * Shows the list of conversations and keeps it in step with ConversationListManager. onCreateView
 * builds the views and an empty adapter. onResume fills the adapter, registers this fragment as a
 * listener with the conversation and contact managers, and starts a background refresh. onPause
 * unregisters from both managers. Chat events reach ChatRefreshRunnable on the main thread, and
 * typing in the search field filters the adapter through SearchTextWatcher. The options menu
 * switches between normal mode (Edit, Compose) and edit mode (Done), and the adapter's edit flag
 * and the visible menu items are always changed together.
 */
package com.rensario.encchat.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chat.Conversation;

import com.encchat.analytics.AnalyticsTracker;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.activities.ChattingCompose;
import com.rensario.encchat.adapters.ConversationListAdapter;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.chat.MucHelper;
import com.drasarex.sdk.log.Logger;

import java.util.ArrayList;

@SuppressLint({"NewApi", "InflateParams"})
public class ChatFragment extends MainFragment implements ChatEventListener
{

	private static final String	TAG			= "ChatFragment";

	private ListView			listView;
	// Package-private so that the package's listener classes can filter and refresh it. It stays
	// null until onCreateView runs.
	ConversationListAdapter		adapter;
	private TextView			emptyView;
	private View				searchContainer;
	// Package-private so that ClearSearchListener and the menu handlers can clear it. Clearing it
	// fires textWatcher, which resets the adapter's filter.
	EditText					searchField;
	ImageView					resetButton	= null;

	// Registered on searchField only at the end of onCreateView, after the adapter exists.
	private TextWatcher			textWatcher	= new SearchTextWatcher(this);

	private AdapterView.OnItemLongClickListener longClickListener = new ChatLongClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new ConversationClickListener(this);

	// Does nothing when the activity is no longer alive. The message depends on the conversation's
	// chat JID: a MUC JID gets the group "delete and exit" text built in title, and any other JID
	// gets the one-to-one delete text. The positive button hands the conversation to
	// DeleteConversationListener, and the negative button dismisses the dialog.
	private void showDeleteDialog(final Conversation currentConversation)
	{
		if (Validator.isActivityAlive(activity))
		{
			StatusDialogBuilder alertDialog = new StatusDialogBuilder(StatusDialogBuilder.TYPE_WARNING, getSherlockActivity());
			String title = getResources().getString(R.string.chat_delete_and_exit) + " \""
					+ currentConversation.getTitle() + "\" "
					+ getResources().getString(R.string.chat_tmp_group);
			alertDialog.setMessage((!MucHelper.isMucJid(currentConversation.getMessage().getChatJid())) ? getResources().getString(R.string.chat_delete)
					+ currentConversation.getTitle() + getResources().getString(R.string.chat_tmp_conversation) : title);

			alertDialog.setPositiveButton(getResources().getString(R.string.titledialog_btnDelete),
					new DeleteConversationListener(this, currentConversation));

			alertDialog.setNegativeButton(getResources().getString(R.string.titledialog_btnCancel), new DismissDialogListener(this));

			alertDialog.show();

		}

	}

	// Gives the package's listener classes access to the private dialog method.
	static void showDeleteDialogFor(ChatFragment fragment, Conversation conversation)
	{
		fragment.showDeleteDialog(conversation);
	}

	// Slot 0 holds Edit, slot 1 Compose and slot 2 Done. onCreateOptionsMenu fills them, and
	// setMenuState depends on this order.
	private com.actionbarsherlock.view.MenuItem[] menuItems = new com.actionbarsherlock.view.MenuItem[3];

	// These ids are what onOptionsItemSelected switches on, so they must match the ids passed to
	// menu.add.
	private final int MENU_EDIT = 1, MENU_COMPOSE = 2, MENU_DONE = 3;

	// In edit mode only Done is visible; otherwise Edit and Compose are visible and Done is
	// hidden. It returns without change until onCreateOptionsMenu has filled all three slots.
	private void setMenuState(final boolean isEdit)
	{
		if (menuItems == null || menuItems[0] == null || menuItems[1] == null
				|| menuItems[2] == null)
			return;

		if (isEdit)
		{
			menuItems[0].setVisible(false);
			menuItems[1].setVisible(false);
			menuItems[2].setVisible(true);
		}
		else
		{
			menuItems[0].setVisible(true);
			menuItems[1].setVisible(true);
			menuItems[2].setVisible(false);
		}

	}

	@Override
	public void onChatEvent(final UpdateEvent event)
	{
		// No view work happens here: the refresh is handed to Validator.runOnMainThread as a
		// ChatRefreshRunnable.
		Validator.runOnMainThread(new ChatRefreshRunnable(this));
	}

	// Needs the views from onCreateView. It is called from onResume, so that the list is current
	// each time the screen comes back.
	public void loadConversations()
	{
		ArrayList<Conversation> conversations = ConversationListManager.getInstance().getConversations();
		// An empty list hides the list and the search bar and shows the empty text. It also leaves
		// edit mode, so Done is never offered with nothing to edit.
		if (conversations.isEmpty())
		{
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			searchContainer.setVisibility(View.GONE);

			adapter.setEditMode(Boolean.valueOf(false));
			setMenuState(false);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			searchContainer.setVisibility(View.VISIBLE);
		}

		// Runs in both branches, so an empty list also clears any rows the adapter still shows.
		adapter.setConversations(conversations);
		adapter.refresh();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new AnalyticsTracker(getSherlockActivity()).trackScreen("Chat");

		// A non-zero startTime means a launch time is waiting to be reported. Example: startTime
		// 1000 and currentTime 3500 give (3500 - 1000) / 1000.0 = 2.5 seconds.
		if (AppSettings.startTime != 0L)
		{
			AppSettings.currentTime = System.currentTimeMillis();

			Logger.getInstance()
					.logError(
							TAG,
							"TIME_TO_LAUCH",
							"Time to lauch: "
									+ 1.0 * ((double) (AppSettings.currentTime - AppSettings.startTime)) / 1000.0D,
							"MASKINGID", com.rensario.encchat.settings.AppSettings.getActivationKey());

			// Both values are reset, so the launch time is logged once only, even if the fragment
			// is created again.
			AppSettings.startTime = 0l;
			AppSettings.currentTime = 0l;
		}

	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater)
	{

		// The third argument sets the display order: Edit 0, Compose 1, Done 2.
		menuItems[0] = menu.add(0, MENU_EDIT, 0, getResources().getString(
				R.string.profile_view_menu_edit));

		menuItems[1] = menu.add(0, MENU_COMPOSE, 1,
				getResources().getString(R.string.compose));

		menuItems[2] = menu.add(0, MENU_DONE, 2, getResources().getString(
				R.string.ok_button_done));

		menuItems[0].setShowAsAction(6);
		menuItems[1].setShowAsAction(6);
		menuItems[2].setShowAsAction(6);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		com.actionbarsherlock.app.ActionBar actionBar = getSherlockActivity().getSupportActionBar();
		actionBar.setDisplayOptions(8, 16);
		actionBar.setTitle(R.string.action_bar_chat);
		this.setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.activity_listofmsg, null);
		emptyView = (TextView) rootView.findViewById(R.id.txtNo_conversation);
		searchContainer = rootView.findViewById(R.id.searchfield);

		searchField = (EditText) rootView.findViewById(R.id.editTextFilterContact);
		resetButton = (ImageView) rootView.findViewById(R.id.imageViewResetText);

		listView = (ListView) rootView.findViewById(R.id.lst_isbox);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.getFocusedChild();
		listView.setEnabled(true);

		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(longClickListener);

		// Every optional view starts hidden. loadConversations later decides whether the list or
		// the empty text shows.
		ProgressBar mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		resetButton.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		searchContainer.setVisibility(View.GONE);
		resetButton.setOnClickListener(new ClearSearchListener(this));
		// The adapter starts with an empty list and is filled by loadConversations on resume.
		adapter = new ConversationListAdapter(activity, new ArrayList<Conversation>());
		this.listView.setAdapter(adapter);

		searchField.addTextChangedListener(textWatcher);

		return rootView;

	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_EDIT:

				// Clearing the text runs the watcher, which drops any filter before edit mode
				// starts.
				searchField.setText("");
				if (adapter != null)
				{
					// Edit mode is entered only when the adapter has at least one row; otherwise
					// the click only clears the search.
					if (adapter.getCount() > 0)
					{
						setMenuState(true);
						adapter.setEditMode(Boolean.valueOf(true));
						adapter.refresh();
					}
				}
				break;

			case MENU_COMPOSE:
				Intent i = new Intent(activity, ChattingCompose.class);
				OfflineManager.resetDelay();
				startActivity(i);

				break;

			case MENU_DONE:

				searchField.setText("");
				if (adapter != null)
				{

					// Leaving edit mode needs no row check, so Done always restores the normal
					// menu.
					setMenuState(false);
					adapter.setEditMode(Boolean.valueOf(false));
					adapter.refresh();
				}

				break;

		}

		return false;
	}

	@Override
	public void onPause()
	{
		// Mirrors the registration in onResume, so no events arrive while the fragment is paused.
		ContactManager.getInstance().removeListener(this);
		ConversationListManager.getInstance().removeListener(this);
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// The drawer's child at index 1 is the panel that is checked. While it is open, the menu
		// items are left as they are.
		DrawerLayout drawer = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		if (!drawer.isDrawerOpen(drawer.getChildAt(1)))
		{
			// Restores the menu that matches the adapter's current edit flag, so after a redraw
			// Done shows again if edit mode is still on.
			if (adapter != null)
				setMenuState(adapter.getEditMode());
			else
				setMenuState(false);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The list is loaded before the listeners are added. The background RefreshRunnable then
		// clears missed-call data off the main thread.
		loadConversations();
		ConversationListManager.getInstance().addListener(this);
		ContactManager.getInstance().addListener(this);
		BackgroundExecutor.submitToPool(new RefreshRunnable(this));
	}

	@Override
	public void onStart()
	{
		super.onStart();

	}

	@Override
	public void onStop()
	{
		// Clearing the search on stop also resets the adapter's filter through the watcher, so the
		// list is unfiltered on return.
		searchField.setText("");
		super.onStop();
	}

}
