/*
 * On each resume the screen picks the last account, registers two local broadcast receivers,
 * becomes EmailLoader's callback, rebuilds its adapter and may start a sync; onPause undoes the
 * registrations. Database pages come through loadNextPage and LoadEmailsTask into renderEmails,
 * and loader messages come through onMessageLoaded into addEmailToFolder. Both paths meet in
 * addToDateGroup, which files each message under its date group. Loader callbacks reach the views
 * only through uiHandler posts. The static PENDING_ fields and LAST_ACCOUNT_ADDRESS are shared
 * with other screens and outlive any one instance.
 */
package enc.dallas.kryptonemail.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.util.ContextRef;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailLoader;
import enc.dallas.kryptonemail.account.LoadCallback;
import enc.dallas.kryptonemail.adapter.MailListAdapter;
import enc.dallas.kryptonemail.adapter.MessageList;
import enc.dallas.kryptonemail.files.TransferState;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.MessageHeader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The mailbox screen of the main drawer: the messages of the open folder of the last account in
 * date groups (today, yesterday, older), a search field, pull to refresh (which syncs the account
 * through EmailLoader), load more, and the compose, folders, move and delete actions. Messages
 * come from the database page by page; EmailLoader reports new ones as it stores them.
 */
public class ReceiveEmailFragment extends MainFragment implements LoadCallback {

	/**
	 * Messages whose bodies are still to be fetched, filled by EmailLoader and drained by
	 * LoadHTMLContentReceiver.
	 */
	public static final List<MessageEntry> PENDING_EMAILS = Collections.synchronizedList(new ArrayList<MessageEntry>());
	/** Ids changed on other screens; the list drops or reloads them when it shows again. */
	public static ArrayList<String> PENDING_DELETE_IDS = new ArrayList<String>();
	/**
	 * Static, so every screen that writes these lists sees the same instance.
	 */
	public static ArrayList<String> PENDING_RESTORE_IDS = new ArrayList<String>();
	public static ArrayList<String> PENDING_READ_IDS = new ArrayList<String>();
	/**
	 * Single ids, not lists: a later assignment replaces an earlier one.
	 */
	public static String PENDING_DRAFT_ID;
	public static String PENDING_OUTBOX_ID;
	/**
	 * Written on each resume that finds an account, with the value of that account's getServer.
	 */
	public static String LAST_ACCOUNT_ADDRESS;
	public static int SCROLL_POSITION = 0;

	/** Messages read from the database per page. */
	static final int PAGE_SIZE = 20;
	/** Menu item "Sort by", also the request code SortByDialog answers with. */
	static final int MENU_SORT_BY = 1;

	/**
	 * Replaced by a new instance on every reloadFromDatabase; a reference kept across a reload
	 * points at the discarded adapter.
	 */
	MailListAdapter emailListAdapter;
	PullToRefreshExpandableListView refreshList;
	ExpandableListView expandableList;
	EditText filterEditText;
	View clearFilterButton;
	View searchField;
	View noMessageLayout;
	TextView syncingText;
	View moveButton;
	View deleteButton;

	DatabaseHelper emailDatabase;
	AccountPrefs preferences;
	EmailLoader emailSyncManager;
	ContextRef contextHelper;

	String emailAddress;
	/**
	 * Inbox until onResume reads the saved folder state; onMessageLoaded compares it with each
	 * message's getReplyTo value.
	 */
	String folderName = "Inbox";
	String lastFolderName;
	/**
	 * Stays -1 until onResume reads the last account id.
	 */
	int accountId = -1;
	/**
	 * Comes from the saved sort state on resume, or from SortByDialog's answer.
	 */
	int sortMode;

	/**
	 * Incremented on every reload; each group and message runnable is created with the value
	 * current at that moment.
	 */
	int loadGeneration;
	/**
	 * True only while reloadFromDatabase swaps the adapter; it is false again before the first
	 * page is requested.
	 */
	boolean isLoadCancelled;
	boolean isFooterVisible;
	boolean isAutoLoading;
	boolean canLoadMore = true;
	boolean isDbLoadPending;
	int loadedEmailCount;
	/**
	 * Reset on reload and raised by one on each loadNextPage call, so it counts requested pages
	 * rather than messages.
	 */
	int totalEmailCount;
	int emptyGroupCount;
	int savedListOffset;
	boolean[] expandedGroupState;

	/**
	 * The value -2 makes onResume skip its automatic sync.
	 */
	private int startupAction;
	/**
	 * Pages requested since the last reload; page n starts at row n * PAGE_SIZE.
	 */
	private int loadedPages;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null only while both receivers are registered; onPause uses it as that flag.
	 */
	private EmailSentReceiver sentReceiver;
	private MessagePreviewReceiver previewReceiver;

	public ReceiveEmailFragment() {
	}

	/**
	 * Has an effect only if it is called before onResume.
	 */
	public void setStartupAction(int startupAction) {
		this.startupAction = startupAction;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mail_fragment_receive_email, container, false);
		setHasOptionsMenu(true);
		contextHelper = new ContextRef(getActivity().getApplicationContext());
		emailDatabase = DatabaseHelper.getInstance(getActivity());
		preferences = AccountPrefs.getInstance(getActivity());

		refreshList = (PullToRefreshExpandableListView) view.findViewById(R.id.lvEmailList);
		expandableList = refreshList.getRefreshableView();
		refreshList.setOnRefreshListener(new PullRefreshListener(this));
		expandableList.setOnChildClickListener(new EmailChildClickListener(this));
		expandableList.setOnKeyListener(new BackPressExitListener(this));

		syncingText = (TextView) view.findViewById(R.id.syncing);
		noMessageLayout = view.findViewById(R.id.noMessage);
		searchField = view.findViewById(R.id.search_field);
		filterEditText = (EditText) view.findViewById(R.id.etText);
		clearFilterButton = view.findViewById(R.id.imgDelete);
		filterEditText.addTextChangedListener(new SearchTextWatcher(this));
		clearFilterButton.setOnClickListener(new SearchClearClickListener(this));

		view.findViewById(R.id.groupCompose).setOnClickListener(new ComposeClickListener(this));
		view.findViewById(R.id.groupAll).setOnClickListener(new MailFoldersClickListener(this));
		view.findViewById(R.id.groupRefresh).setOnClickListener(new RefreshClickListener(this));
		moveButton = view.findViewById(R.id.groupMove);
		moveButton.setOnClickListener(new MoveMessageClickListener(this));
		deleteButton = view.findViewById(R.id.groupDelete);
		deleteButton.setOnClickListener(new DeleteEmailClickListener(this));
		// Move and delete start hidden because nothing is selected yet.
		updateToolbarForFolder();
		// Load more: the sync goes back past the oldest stored message.
		view.findViewById(R.id.footerButton).setOnClickListener(new RefreshAllClickListener(this));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The account is chosen again on every resume, so a switch made on another screen takes
		// effect here.
		accountId = emailDatabase.getLastAccountId();
		AccountConfig account = emailDatabase.getAccount(accountId);
		// With no account the screen shows its empty state and registers nothing, sets no callback
		// and starts no sync.
		if (account == null) {
			postShowEmptyState();
			return;
		}
		emailAddress = account.getServer();
		LAST_ACCOUNT_ADDRESS = emailAddress;
		preferences.setCurrentAccountId(accountId);
		// A stored empty folder counts as none; the current folderName (Inbox on first use) is
		// then saved so later resumes read it back.
		if (preferences.getFolderState() != null && !preferences.getFolderState().isEmpty()) {
			folderName = preferences.getFolderState();
		} else {
			preferences.setFolderState(folderName);
		}
		sortMode = preferences.getSortByState();

		// New receivers are made on each resume and unregistered in onPause, so they only receive
		// while the screen is in front.
		sentReceiver = new EmailSentReceiver(this);
		previewReceiver = new MessagePreviewReceiver(this);
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getActivity());
		broadcasts.registerReceiver(sentReceiver, new IntentFilter("new-email"));
		broadcasts.registerReceiver(previewReceiver, new IntentFilter("update-description"));

		emailSyncManager = EmailLoader.getInstance(getActivity());
		// The loader holds one callback; this replaces any earlier one, and onPause clears it.
		emailSyncManager.setCallback(this);
		reloadFromDatabase();
		new InboxTitleUpdater(this).run();

		// Opening the mailbox syncs the newest mail unless a sync already runs.
		if (startupAction != -2 && !preferences.getSyncState()) {
			preferences.setSyncState(true);
			emailSyncManager.load(emailAddress, 2);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The two receivers are registered and unregistered together, so checking sentReceiver
		// covers both.
		if (sentReceiver != null) {
			LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getActivity());
			broadcasts.unregisterReceiver(sentReceiver);
			broadcasts.unregisterReceiver(previewReceiver);
			sentReceiver = null;
		}
		if (emailSyncManager != null) {
			// Keeps loader events from reaching a paused fragment.
			emailSyncManager.setCallback(null);
		}
	}

	/**
	 * Drops what the list holds and reads the first page of the folder again.
	 */
	void reloadFromDatabase() {
		loadGeneration++;
		isLoadCancelled = true;
		emailListAdapter = MailListAdapter.newInstance();
		emailListAdapter.setOwner(this, emailAddress);
		emailListAdapter.setSelectedIds(new ArrayList<String>());
		// The new adapter is given the current search text, so a reload keeps the filter.
		emailListAdapter.setFilter(filterEditText.getText().toString());
		expandableList.setAdapter(emailListAdapter);
		loadedPages = 0;
		totalEmailCount = 0;
		loadedEmailCount = 0;
		isLoadCancelled = false;
		loadNextPage();
	}

	/**
	 * Reads the next page of the folder in the background; renderEmails shows it.
	 */
	void loadNextPage() {
		// Example: right after a reload, loadedPages is 0, so the task reads 20 rows from offset 0
		// and is told page 0; the next call reads 20 rows from offset 20.
		isDbLoadPending = true;
		totalEmailCount++;
		new LoadEmailsTask(this, loadedPages).execute(new IndexPair(this, loadedPages * PAGE_SIZE, PAGE_SIZE));
		loadedPages++;
	}

	/**
	 * Adds one page of messages from the database to their date groups.
	 */
	void renderEmails(List<MessageHeader> emails, int page) {
		for (MessageHeader email : emails) {
			// false sends the message through CopyMessageRunnable; loader messages take
			// MoveMessageRunnable instead.
			addToDateGroup(email, false);
		}
		// Expands every group again, including any this page created.
		for (int i = 0; i < emailListAdapter.getGroupCount(); i++) {
			expandableList.expandGroup(i);
		}
		// No group at all means the empty state replaces the list.
		if (emailListAdapter.countAllGroups() < 1) {
			postShowEmptyState();
		} else {
			updateListOnUi();
		}
	}

	/**
	 * Adds a message of the open folder at the top of its date group.
	 */
	void addEmailToFolder(MessageHeader email) {
		// Checking the message number first keeps a message that is already listed, whether it
		// came from the database or from the loader, from being added twice.
		if (emailListAdapter.findMessageById(email.getMessageNumber()) != null) {
			return;
		}
		addToDateGroup(email, true);
		for (int i = 0; i < emailListAdapter.getGroupCount(); i++) {
			expandableList.expandGroup(i);
		}
		updateListOnUi();
		new InboxTitleUpdater(this).run();
	}

	private void addToDateGroup(MessageHeader email, boolean newest) {
		// The value of getBcc is what gets parsed as the received date.
		String title = getDateGroupTitle(email.getBcc());
		TransferState group = null;
		// Groups are matched by title, and getDateGroupTitle produces only three titles.
		for (int i = 0; i < emailListAdapter.countAllGroups(); i++) {
			TransferState candidate = (TransferState) emailListAdapter.groupAt(i);
			if (candidate.getTitle().equals(title)) {
				group = candidate;
				break;
			}
		}
		if (group == null) {
			group = new TransferState();
			group.setTitle(title);
			group.setAttachment(new MessageList());
			// Example: with groups [Today, Older], a new Yesterday group (order 1) passes Today
			// (0), stops at Older (2) and goes in at position 1.
			int index = groupOrder(title);
			int position = 0;
			while (position < emailListAdapter.countAllGroups()
					&& groupOrder(((TransferState) emailListAdapter.groupAt(position)).getTitle()) < index) {
				position++;
			}
			// The new group and its position go to UpdateMessageRunnable with the current
			// loadGeneration, run directly on this thread.
			new UpdateMessageRunnable(this, loadGeneration, group, position).run();
		}
		// newest is true only when the message comes from addEmailToFolder.
		if (newest) {
			new MoveMessageRunnable(this, loadGeneration, email, group).run();
		} else {
			new CopyMessageRunnable(this, loadGeneration, email, group).run();
		}
	}

	private int groupOrder(String title) {
		// Today is 0, Yesterday is 1 and every other title is 2, so groups sort newest first.
		if (title.equals("Today")) {
			return 0;
		}
		return title.equals("Yesterday") ? 1 : 2;
	}

	/**
	 * "Today", "Yesterday" or "Older" for a received date in EmailLoader's format; the adapter
	 * compares these titles.
	 */
	String getDateGroupTitle(String receivedDate) {
		Date date;
		try {
			// Locale.US lets English day and month names parse whatever the device language is.
			date = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US).parse(receivedDate);
		} catch (ParseException | NullPointerException e) {
			return "Older";
		}
		// Example: at 10:00 on day D, midnight of D is the limit; 08:00 on D is Today, 23:00 on
		// D-1 is not before midnight of D-1 and so is Yesterday, and anything on D-2 is Older;
		// future dates count as Today.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (!date.before(today.getTime())) {
			return "Today";
		}
		today.add(Calendar.DATE, -1);
		return date.before(today.getTime()) ? "Older" : "Yesterday";
	}

	/**
	 * Selected messages can be moved or deleted.
	 */
	public void showSelectionActions(ArrayList<String> selectedIds) {
		moveButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Nothing is selected: the folder's own actions only.
	 */
	public void updateToolbarForFolder() {
		moveButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
		// The item id doubles as the request code checked in onOptionsItemSelected and
		// onActivityResult.
		menu.add(0, MENU_SORT_BY, 0, R.string.menu_receive_sort_by);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() != MENU_SORT_BY) {
			return super.onOptionsItemSelected(item);
		}
		SortByDialog dialog = new SortByDialog();
		// With this fragment as target and MENU_SORT_BY as request code, the dialog's answer comes
		// back to onActivityResult.
		dialog.setTargetFragment(this, MENU_SORT_BY);
		dialog.show(getFragmentManager(), "SortByDialog");
		return true;
	}

	/**
	 * SortByDialog's choice ("SortBy", 0 to 5): the folder is read again in that order.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, and answers without data, are ignored.
		if (requestCode == MENU_SORT_BY && data != null) {
			// The choice arrives as a string; one that isn't a number makes parseInt throw
			// NumberFormatException.
			sortMode = Integer.parseInt(data.getStringExtra("SortBy"));
			reloadFromDatabase();
		}
	}

	void updateListOnUi() {
		uiHandler.post(new ShowListRunnable(this));
	}

	void postShowEmptyState() {
		uiHandler.post(new ShowEmptyRunnable(this));
	}

	void stopRefreshAfterDelay(long delay) {
		// The delay is in milliseconds, as postDelayed takes it.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshList.onRefreshComplete();
			}
		}, delay);
	}

	void applyFilter() {
		emailListAdapter.applyFilter(filterEditText.getText().toString());
	}

	void showSnackbar(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	void openComposeDraft(int emailId) {
		Intent intent = new Intent(getActivity(), ComposeFragment.class);
		// The draft is identified by its message id, with the type set to TYPE_DRAFT.
		intent.putExtra("type", ComposeFragment.TYPE_DRAFT);
		intent.putExtra("message_id", emailId);
		startActivity(intent);
	}

	void openMessageDetail(int emailId) {
		Intent intent = new Intent(getActivity(), MessageDetailFragment.class);
		intent.putExtra("message_id", emailId);
		// Next and previous on the message screen walk the listed messages.
		intent.putStringArrayListExtra("allmessasges", emailListAdapter.getAllMessageIds());
		startActivity(intent);
	}

	SherlockFragmentActivity getHostActivity() {
		return getSherlockActivity();
	}

	@Override
	public void onLoadStarted() {
		// The same runnable shows the syncing state with true, and hides it with false on error or
		// stop.
		uiHandler.post(new VisibilityRunnable(this, true));
	}

	@Override
	public void onLoadError(int code) {
		uiHandler.post(new VisibilityRunnable(this, false));
	}

	@Override
	public void onMessageLoaded(final MessageHeader message, int loadMode) {
		// Messages of other folders are dropped before anything is posted.
		if (!folderName.equals(message.getReplyTo())) {
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// isAdded covers the case where the fragment was detached between the post and its
				// run.
				if (isAdded()) {
					addEmailToFolder(message);
				}
			}
		});
	}

	@Override
	public void onLoadStopped() {
		uiHandler.post(new VisibilityRunnable(this, false));
	}

	@Override
	public void onBatchLoaded() {
		uiHandler.post(new InboxTitleUpdater(this));
	}
}
