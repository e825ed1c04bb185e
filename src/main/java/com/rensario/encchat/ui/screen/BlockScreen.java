/*
 * Lists the user's blocked contacts and lets the user unblock one after a confirmation dialog.
 * Blocked contacts load in the background on each resume and on most contact updates, and UI
 * changes are posted back through runOnUiThread. The static blockUser, unblockUser and unblockJid
 * helpers change the server list first and the local blocked table second. They then refresh
 * ContactManager and start a contact backup. The screen listens to ContactManager only between
 * onResume and onPause. After a load, the button area below the list is resized to fill the
 * leftover screen height.
 */
package com.rensario.encchat.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.adapters.OnDataChangedListener;
import com.rensario.encchat.adapters.SingleSelectionAdapter;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;
import com.rensario.encchat.model.update.UpdateEvent;

import java.util.ArrayList;

public class BlockScreen extends com.actionbarsherlock.app.SherlockFragmentActivity implements ChatEventListener {
	SingleSelectionAdapter adapter;
	LoadingScreen progressDialog;
	
	Context context;
	private static final String TAG = BlockScreen.class.getSimpleName();

	/**
	 * Converts using densityDpi/160. For example, 90dp at 480 dpi gives 90 × 3 = 270 px.
	 */
	public static float dpToPx(float dp, Context mContext) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return dp * (dm.densityDpi / 160f);
	}

	ListView listView;
  public static String BLOCK_LIST_KEY = "BLOCK_LIST_CONTACT";
  public static int MODE_BLOCKED = 0;
  public static int MODE_UNBLOCKED = 1;
  private LinearLayout buttonLayout;
  Boolean loading = false;
  int spacingDp = 9;
  private OnDataChangedListener contactListener = new BlockListUpdateListener(this);
  
	private View.OnClickListener addButtonListener = new AddButtonClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new BlockItemClickListener(this);
	
    private static final int MENU_CLOSE = 1;

    /**
     * Joins each contact id with HOLDER_VALUE_E appended, separated by commas, and then strips the
     * leading comma. For contacts a and b this gives "a"+E+",b"+E. An empty list gives "".
     */
    private static String joinIds(ArrayList<Contact> contacts) {
    	String postfix = "";
    	for (Contact contact : contacts) {
    		postfix += "," + contact.getContactId() + AppConfig.HOLDER_VALUE_E;
    	}
    	if(postfix.startsWith(",")){
    		postfix = postfix.substring(1);
    	}
    	return postfix;
    }



	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  		
  	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_block);
		context = getApplicationContext();
		
		setupViews();
	  }
	
	/**
	 * The dialog is built only while the activity is alive. Yes hands the contact to
	 * BlockConfirmListener, and any failure while building the dialog is logged instead of thrown.
	 */
	void confirmUnblock(final Contact contact) {
		if (Validator.isActivityAlive(this)) {
			try {
				StatusDialogBuilder alertDialogBuilder = new StatusDialogBuilder(
						101, this);
				alertDialogBuilder.setMessage(getString(R.string.dialog_msgUnblock) + contact.getNumber() + "?");
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new BlockConfirmListener(this, contact));
				alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new BlockCancelListener(this));
				alertDialogBuilder.show();
			} catch (Exception exception) {
				AppLogger.logException(TAG, exception);
			}
    	}

	}
	/**
	 * The server is updated first, and the local blocked row is removed only if the server reply
	 * has no error. If the local removal fails, false is returned even though the server already
	 * unblocked the contact.
	 */
	public static boolean unblockUser(final Contact contact, Context context){
		boolean result = false;
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		contacts.add(contact);
		String strBlock = ServerApi.updateBlockedList(joinIds(contacts), "UNBLOCK_USERS");
		if (!new JsonResultHandler(strBlock).hasError()) {
			boolean removed = ContactDatabase.getInstance(context).removeBlocked(contact.getContactId());
			if (removed) {
				result = true;
				contact.setSynced(false);
				// Cached contacts are reset after the flag change so that listeners pick up the
				// unblocked contact.
				ContactManager.getInstance().resetContacts();
				new BackupRestoreTask(context).startBackupContact(contact.getContactId());
			}
		}
		return result;
	}

	/**
	 * A JID unknown to ContactManager returns false without contacting the server.
	 */
	public static boolean unblockJid(String jid, Context context) {
		boolean result = false;
		Contact contact = ContactManager.getInstance().findById(jid);
		if (contact != null) {
			result = unblockUser(contact, context);
		}
		return result;
	}

	/**
	 * The progress dialog is shown before the unblock is handed to the thread pool.
	 */
	void unblockContact(final Contact contact) {
		showProgress();
		BackgroundExecutor.submitToPool(new BlockCheckRunnable(this, contact));
  	}
	
	/**
	 * The list can arrive from a background thread, so the adapter update is posted to the UI
	 * thread.
	 */
	void updateList(ArrayList<Contact> blockedGroups) {
		runOnUiThread(new BlockUpdateRunnable(this, blockedGroups));
	}

	/**
	 * This mirrors unblockUser: the server call comes first, and only after a local insert does it
	 * mark the contact synced, reload contacts and start a backup.
	 */
	public static boolean blockUser(final Contact contact,Context context){
		boolean result = false;
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		contacts.add(contact);
		String strBlock = ServerApi.updateBlockedList(joinIds(contacts), "BLOCK_USERS");
		if (!new JsonResultHandler(strBlock).hasError()) {
			boolean added = ContactDatabase.getInstance(context).insertBlocked(contact.getContactId());
			if (added) {
				result = true;
				contact.setSynced(true);
				ContactManager.getInstance().reloadContacts();
				new BackupRestoreTask(context).startBackupContact(contact.getContactId());
			}
		}
		return result;
	}

	private void setupViews() {
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.title_setting_blockedusers);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		Button addBlockUsersButton = (Button) findViewById(R.id.btn_add_block_users);
		buttonLayout = (LinearLayout) findViewById(R.id.lnBelongButton);

		listView = (ListView) findViewById(R.id.blockedListView);
		adapter = new SingleSelectionAdapter(this);
		adapter.setListener(contactListener);
		listView.setAdapter(adapter);
		addBlockUsersButton.setOnClickListener(addButtonListener);

		listView.setOnItemClickListener(itemClickListener);
	}


	/**
	 * Loads go through submitSerial, while unblocks use submitToPool.
	 */
	private void loadBlockedContacts() {
		BackgroundExecutor.submitSerial(new BlockLoadRunnable(this));
	}

	/**
	 * Gives the button area the screen height minus the list height, but never less than 90dp. For
	 * example, a 1920 px screen with a 1020 px list gives 900 px. A list taller than 1650 px at
	 * 480 dpi clamps the area to 270 px.
	 */
	final void adjustListHeight() {
        int screenHeight = getScreenHeight();
        int tempSpacingPx = (int) dpToPx(90.0f, this);
        int listHeight = getListHeight();
        int targetY = screenHeight - listHeight;
        if (targetY < tempSpacingPx) {
            targetY = tempSpacingPx;
        }
        android.widget.RelativeLayout.LayoutParams paramsOne = (android.widget.RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        paramsOne.height = targetY;
        buttonLayout.setLayoutParams(paramsOne);
    }
	

	private int getScreenHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int screenHeight = displaymetrics.heightPixels;
		return screenHeight;
	}

	/**
	 * Only the first row is measured, unconstrained, and its height is multiplied by the row
	 * count, so all rows are assumed to be the same height. A 90dp margin is always added, so an
	 * empty list gives just that margin.
	 */
	private int getListHeight() {
		int listHeight = 0;
		int spacingPx = (int) dpToPx(90.0f, this);
		int blockedCount = adapter.getCount();
		if(blockedCount > 0){
	  		View listItem = adapter.getView(0, null, listView);
			listItem.measure(
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
			listHeight = listItem.getMeasuredHeight() * adapter.getCount();
		}
		listHeight += spacingPx;
		return listHeight;
	}
	final void showNoConnection() {
		Validator.showInfoDialog(this, R.string.no_connection_message);
	}
	final void showHasConnection() {
		Validator.showInfoDialog(this, R.string.has_connection_message);
	}
	final boolean isConnected() {
		return Validator.isNetworkConnected(this);
	}
  
	private void showProgress() {
		runOnUiThread(new BlockScreenRefreshTask(this));
	}
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem item;
		item = menu.add(0, MENU_CLOSE, 1, getResources().getString(R.string.ok_button_close));
		item.setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		boolean result = true;
		switch (item.getItemId()) {
		case MENU_CLOSE:
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	/**
	 * Dismisses the progress dialog on the UI thread if one exists.
	 */
	final void dismissProgress(){
		// With no dialog, nothing is posted. This makes the method callable from onDestroy even
		// when no progress was shown.
		if (progressDialog != null) {
			runOnUiThread(new BlockRefreshRunnable(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		// The dismissal is posted before super.onDestroy so the dialog does not outlive the
		// window.
		dismissProgress();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This undoes the addListener from onResume, so no contact events reach the screen while
		// it is paused.
		ContactManager.getInstance().removeListener(this);
		OfflineManager.getInstance(context).onActivityEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume to catch blocks and unblocks made elsewhere.
		loadBlockedContacts();
		ContactManager.getInstance().addListener(this);
		OfflineManager.getInstance(context).onActivityStart();
	}

	@Override
	public void onChatEvent(UpdateEvent updateEvent) {
		if (updateEvent instanceof ContactUpdate) {
			ContactUpdate contactUpdate = (ContactUpdate) updateEvent;
			ContactUpdateType type = contactUpdate.getType();
			// Name, image and status changes only redraw the current rows. Every other contact
			// update type reloads the blocked list, and events other than ContactUpdate are
			// ignored.
			switch (type) {
			case UPDATE_NAME:
			case UPDATE_IMAGE:
			case UPDATE_STATUS:
				runOnUiThread(new BlockNotifyRunnable(this));
				break;
			default:
				loadBlockedContacts();
			}
		}
	}

}
