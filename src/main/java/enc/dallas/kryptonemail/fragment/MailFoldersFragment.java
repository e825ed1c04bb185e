/*
 * Activity that lists mail folders with message counts and tracks which folder is the saved
 * current one. Each time the screen resumes, loadFolders reads the folders from the database,
 * creating them when none exist. It counts messages per folder for the current account, flags the
 * folder whose path matches the saved folder state as hidden and binds a new adapter. While
 * resumed, a receiver for UPDATE_NUMBER_KEY calls refreshFolder, which changes the counts in
 * memory and redraws the list. Back and home go through finishWithFolder, which flags and saves
 * the first folder when no folder is flagged.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.adapter.MailboxAdapter;
import enc.dallas.kryptonemail.model.MailboxFolder;

import java.util.List;

@SuppressLint("DefaultLocale")
public class MailFoldersFragment extends BaseActivity {

	/**
	 * Broadcast key the update receiver is registered for in onResume and unregistered from in
	 * onPause.
	 */
	public static String UPDATE_NUMBER_KEY = "update-number";
	public static String FOLDER_KEY ="folder";

	private DatabaseHelper accountDatabase;
	public MenuItem[] menuItems;
	private Context context;
	public MailboxAdapter folderAdapter;
	/**
	 * Once set true by finishWithFolder, nothing in this class resets it.
	 */
	private boolean hasSelectedFolder = false;
	/**
	 * Null until loadFolders runs from onResume.
	 */
	List<MailboxFolder> folders;
    AccountPrefs	appPreferences;
	/**
	 * Updates the unread counts for folders after content has changed
	 */
	private BroadcastReceiver updateReceiver = new FolderRefreshReceiver(this);

	/**
	 * Updates the unread count for a folder when content changes
	 */
	void refreshFolder(String folderName){
		// If changes are in Inbox folder
		if (folderName.equalsIgnoreCase("Inbox")) {
			// Inbox, Junk and Sent get one added, Outbox gets one taken away, and any other name
			// is ignored; the match ignores case, so "inbox" counts too.
			incrementFolderCount(folderName);
			// If changes are in Junk folder
		} else if (folderName.equalsIgnoreCase("Junk")) {
			incrementFolderCount(folderName);
			// If changes are in Sent folder
		} else if (folderName.equalsIgnoreCase("Sent")) {
			incrementFolderCount(folderName);
			// If changes are in Outbox folder
		} else if (folderName.equalsIgnoreCase("Outbox")) {
			decrementFolderCount(folderName);
		}
	}

	/**
	 * Increases the new message count for a folder
	 */
	private void incrementFolderCount(String mailboxName){
		// Only the first folder whose path matches, ignoring case, is changed.
		for (int i = 0; i < folders.size(); i++) {
			MailboxFolder folder = folders.get(i);
			if (folder.getPath().equalsIgnoreCase(mailboxName)) {
				int totalCount = folder.getTotalCount() + 1;
				folder.setTotalCount(totalCount);
				break;
			}
		}
		// The adapter is notified even when no folder matched.
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * Decreases the new message count for a folder
	 */
	private void decrementFolderCount(String mailboxName){
		for (int i = 0; i < folders.size(); i++) {
			MailboxFolder folder = folders.get(i);
			if (folder.getPath().equalsIgnoreCase(mailboxName)) {
				// The count never goes below zero: 3 becomes 2, while 0 stays 0.
				if(folder.getTotalCount()>0){
				int totalCount = folder.getTotalCount() - 1;
				folder.setTotalCount(totalCount);
				}
				break;
			}
		}
		folderAdapter.notifyDataSetChanged();
	}

	/**
	 * Stores selected folder to settings, then closes list after folder selected
	 */
	private void finishWithFolder(){
		// The hidden flag is how loadFolders marks the folder that matches the saved folder state.
		if (folders != null && folders.size() > 0){
			for (int i = 0; i < folders.size(); i++) {
				if(folders.get(i).isHidden() == true) {
					hasSelectedFolder = true;
					break;
				}
			}
		}

		if (hasSelectedFolder) {
			finish();
		} else {
			// With no folder flagged, the first folder is flagged and its path is saved as the
			// folder state, so the next load flags it again.
			folders.get(0).setHidden(true);
			appPreferences.setFolderState(folders.get(0).getPath());			
			folderAdapter.notifyDataSetChanged();
			finish();
		}
	}

	/**
	 * Initialize list of mailboxes
	 */
	public void loadFolders(){
			Resources res = getResources();
			appPreferences=AccountPrefs.getInstance(this);
			accountDatabase = DatabaseHelper.getInstance(this);
			// If the read returns null or an empty list, the default folders are created and the
			// list is read again.
			folders = accountDatabase.getFolders();

			if(folders == null || folders.size() <= 0) {
				accountDatabase.createFolders();
				folders = accountDatabase.getFolders();
			}

			// Get total number of messages in each folder
			for (int i = 0; i < folders.size(); i++) {
				MailboxFolder folder = folders.get(i);
				String name = folders.get(i).getPath();
				// Shortens a non-blank path to its first space-separated word in lower case, so
				// "Sent Items" becomes "sent"; a blank path is left as it is.
				if(!name.trim().equals(""))
					name=folders.get(i).getPath().split(" ")[0].toLowerCase();
				
				// A folder whose short name is "server" keeps its stored counts and is never
				// flagged.
				if(!name.equalsIgnoreCase("server"))
				{
					if(!name.equalsIgnoreCase("inbox"))	{
						// Stores the drawable resource id found by name in the unread count field;
						// getIdentifier returns 0 when no such drawable exists.
						int unreadCount =   res.getIdentifier(getPackageName()+":drawable/all_new", null, null);

						folders.get(i).setUnreadCount(unreadCount);
					}
						
					// Reads context, which onCreate sets before onResume calls this method.
					int accountID = AccountPrefs.getInstance(context)
									.getCurrentAccountId();
					//Get number of messages under this folder
					int msgCount = accountDatabase.countMessagesInFolder(folders.get(i).getPath(),accountID );
					
					AppLogger.logInfo("Foler", name);
					AppLogger.logInfo("Number of messages", String.valueOf(msgCount));

					folders.get(i).setTotalCount(msgCount);
					
					// Compares the full path with the saved state, not the shortened name.
					if(folder.getPath().equalsIgnoreCase(appPreferences.getFolderState()))
					{
						folders.get(i).setHidden(true);
						
					}
				}

			}

			ListView list = (ListView)findViewById(R.id.mail_list);
			list.setVisibility(View.VISIBLE);
			// A new adapter is built on each reload and replaces the one created in onCreate.
			folderAdapter = new MailboxAdapter(this, R.layout.mail_list_mailboxes_row, folders);
			list.setAdapter(folderAdapter);
	}

	@Override
	public void onBackPressed() {
		finishWithFolder();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_fragment_email_services);
		context = this;

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayOptions(8, 16);
		actionBar.setTitle(getResources().getString(R.string.folder));
		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true); 

		ListView list = (ListView)findViewById(R.id.mail_list);
		list.setVisibility(View.VISIBLE);
		// Built over a still-null list; the adapter that loadFolders creates on resume is the one
		// set on the list.
		folderAdapter = new MailboxAdapter(context, R.layout.mail_list_mailboxes_row, folders);
		list.setOnItemClickListener(new FolderClickListener(this));
		list.setOnItemLongClickListener(new FolderLongClickListener(this));
		
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        // Create some MenuItems
        menuItems = new MenuItem[2];
        menuItems[0] = menu.add(0, 0, 1, getResources().getString(
				R.string.ok_button_cancel));
        menuItems[1] = menu.add(0, 1, 2, getResources().getString(R.string.action_contacts_add));
        menuItems[0].setShowAsAction(6);
        menuItems[1].setShowAsAction(6);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Cancel
		case 0:
			
			// Cancel closes the screen without finishWithFolder, so no default folder is flagged
			// or saved.
			finish();
			break;
			
			
		case 1:
			Intent intent  = new Intent(this, NewFolderFragment.class);
			
			// When the user comes back from this screen, onResume runs loadFolders again and the
			// list shows any folder that was added.
			startActivity(intent);
			
			break;
		case android.R.id.home:
			finishWithFolder();
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, updateReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadFolders();
		LocalBroadcastHelper.getInstance().registerReceiver(this, updateReceiver, UPDATE_NUMBER_KEY, null);
	}
}
