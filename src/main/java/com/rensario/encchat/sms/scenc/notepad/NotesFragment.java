package com.rensario.encchat.sms.scenc.notepad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.encchat.analytics.AnalyticsTracker;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.LocalCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.app.R;
import com.rensario.encchat.main.MainFragment;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.drasarex.sdk.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists the notes found at the hosting activity's intent data URI, newest modified first. Titles
 * are shown either decrypted or as stored, depending on the "decrpyt_flag" preference.
 */
public class NotesFragment extends MainFragment {

	/**
	 * Standard projection for the interesting columns of a normal note.
	 */
	private static final String[] PROJECTION = new String[] { "_id", // 0
			"title", // 1
			"created", // 2
			"modified" }; // 3

	/**
	 * Current list of notes
	 */
	ArrayList<HashMap<String, String>> noteItems = null;

	/**
	 * The Adapter which will be used to populate the ListView with
	 * Views.
	 */
	NoteListAdapter adapter;

	AnalyticsTracker tracker;

	/**
	 * Deletes all notes
	 * 
	 * @param ctx
	 *            Context
	 */
	public static void deleteAllNotes(Context ctx) {
		// A null selection and null arguments delete every row under the notes content URI.
		ctx.getContentResolver().delete(NotePad.CONTENT_URI, null, null);
	}

	/**
	 * Delete note (ran in background)
	 * 
	 */
	void deleteNote(final Uri uri) {
		// The provider delete runs on a pool thread. NoteDeleter then reloads the list on the UI
		// thread.
		BackgroundExecutor.submitToPool(new NoteDeleter(this, uri));
	}

	/**
	 * timeStamp must be epoch milliseconds as a decimal string; Long.parseLong throws on null or
	 * non-numeric input. Notes from today show only the time, e.g. "3:05 PM". Older notes also
	 * show month, day and year.
	 */
	final String formatTimestamp(final String timeStamp) {
		long milliSeconds = Long.parseLong(timeStamp);

		// Both sides are formatted in the default time zone, so "today" ends at local midnight.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", TimeStampFormatter.LOCALE_US);
		String currentDateString = dateFormat.format(new Date());

		// Note was modified today
		if (currentDateString.equalsIgnoreCase(dateFormat.format(new Date(milliSeconds)))) {
			// Return only the time
			return new SimpleDateFormat("h:mm a", TimeStampFormatter.LOCALE_US).format(new Date(milliSeconds));

			// Note was modified on another day so show both the date and time
		} else {
			Calendar.getInstance().setTime(new Date());
			Calendar.getInstance().setTime(new Date(milliSeconds));
			return new SimpleDateFormat("MMM dd, yyyy h:mm a", TimeStampFormatter.LOCALE_US).format(new Date(milliSeconds));
		}

	}

	/**
	 * Removes the first six characters of the given string.
	 */
	private String stripPrefix(final String string) {
		StringBuilder sb = new StringBuilder(string);
		sb.delete(0, 6);
		return sb.toString();
	}

	/**
	 * Whether notes are shown decrypted
	 */
	boolean decryptMode;

	/**
	 * List of all current notes
	 */
	ArrayList<HashMap<String, String>> notes;

	/**
	 * List view which shows user data
	 */
	ListView listView;

	/**
	 * When false, the notes are reloaded decrypted on resume
	 */
	boolean refreshPending = true;

	/**
	 * Gets list of titles from the database and returns the titles and
	 * timestamps(stored in an array, which is returned)
	 * 
	 * @return list of notes, or null on error
	 */
	ArrayList<HashMap<String, String>> getListOfData() {
		// Rebuilds noteItems from scratch. Any exception, including a failed decryption, makes the
		// whole call return null. A null cursor returns the previous noteItems unchanged.
		AppLogger.logInfo(LOG_TAG, "getListOfData");
		Cursor cursor = null;
		try {
			// The flag is read on every call, so the titles follow the stored preference and not
			// the menu state.
			decryptMode = prefs.getBoolean("decrpyt_flag", false);
			// The URI is the one onCreateView put on the intent when it had none.
			cursor = getActivity().getContentResolver().query(getActivity().getIntent().getData(), PROJECTION,
							// Return all notes
							null, null,
							// Use the default sort order
							"modified DESC");
			if (cursor != null) {
				// Use the cursor to populate a List of Maps
				int titleIndex = cursor.getColumnIndex("title");
				int timeIndex = cursor.getColumnIndex("modified");
				noteItems = new ArrayList<HashMap<String, String>>();
				if (cursor.moveToFirst()) {
					while (true) {
						// Retrieve the column value
						HashMap<String, String> map = new HashMap<String, String>();
						final String title = cursor.getString(titleIndex);
						final String timeStamp = cursor.getString(timeIndex);
						// Column 0 is _id per PROJECTION. It is stored under "LONG" so the click
						// handlers can build the note URI.
						String itemID = Long.toString(cursor.getLong(0));
						// Show the stored (encrypted) title
						if (!decryptMode) {
							map.put("TITLE", stripPrefix(title));
						}
						// Show the decrypted title
						else {
							map.put("TITLE", decryptText(title));
						}
						// Add timestamp to dict
						map.put("TIMESTAMP", timeStamp);
						map.put("LONG", itemID);
						// Add dict to array list
						noteItems.add(map);
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
				cursor.close();
			}
			return noteItems;
		} catch (Exception e) {
			AppLogger.logError(LOG_TAG, "getListOfData:e:" + e);
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}
	}

	public String encryptText(String string) {
		LocalCipher c = new LocalCipher(getActivity(), string, CipherAction.ENCRYPT);
		c.reset();
		String res = c.getOutput();
		return res;
	}

	public String decryptText(String string) {
		LocalCipher c = new LocalCipher(getActivity(), string, CipherAction.DECRYPT);
		c.reset();
		String res = c.getOutput();
		return res;
	}

	/**
	 * The empty-state view is shown only when the adapter has no rows. A null adapter throws, and
	 * the exception is only logged.
	 */
	public void updateEmptyView() {
		try {
			if (adapter.getCount() > 0) {
				rootView.findViewById(R.id.rl_empty_notes).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.rl_empty_notes).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			AppLogger.logException(LOG_TAG, e);
		}
	}

	/**
	 * Loads the notes with their titles encrypted.
	 * */
	public ArrayList<HashMap<String, String>> loadEncryptedNotes() {

		// Unlike getListOfData, this ignores the preference and passes each stored title through
		// encryptText before stripping six characters. Returns null on any exception. A null
		// cursor returns the previous noteItems.
		ArrayList<HashMap<String, String>> result;
		Cursor cursor = null;
		try {
			cursor = getActivity().getContentResolver().query(getActivity().getIntent().getData(), PROJECTION,
							// Return all notes
							null, null,
							// Use the default sort order
							"modified DESC");
			if (cursor != null) {
				// Use the cursor to populate a List of Maps
				int titleIndex = cursor.getColumnIndex("title");
				int timeIndex = cursor.getColumnIndex("modified");
				noteItems = new ArrayList<HashMap<String, String>>();
				if (cursor.moveToFirst()) {
					while (true) {
						// Retrieve the column value
						HashMap<String, String> map = new HashMap<String, String>();
						final String title = cursor.getString(titleIndex);
						final String timeStamp = cursor.getString(timeIndex);
						// Display the encrypted title
						map.put("TITLE", stripPrefix(encryptText(title)));
						// Add timestamp to dict
						map.put("TIMESTAMP", timeStamp);
						map.put("LONG", Long.toString(cursor.getLong(0)));
						// Add dict to array list
						noteItems.add(map);
						if (!cursor.moveToNext()) {
							break;
						}
					}
				}
				cursor.close();
			}
			result = noteItems;
		} catch (Exception e) {
			AppLogger.logException(LOG_TAG, e);
			if (cursor != null) {
				cursor.close();
			}
			result = null;
		}
		return result;
	}

	/**
	 * Menu items for the Activity.
	 */
	public MenuItem[] menuItems = new MenuItem[3];

	/**
	 * Menu item/button ids.
	 */
	private final int newItemId = 1;
	/**
	 * Ids 1 to 3 are matched in onOptionsItemSelected. New is in group 0; Encrypt and Decrypt are
	 * in group 1.
	 */
	private final int encryptItemId = 2;
	private final int decryptItemId = 3;

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Create the New Note menu item
		menuItems[0] = menu.add(0, newItemId, 0, getResources().getString(R.string.ok_new));
		// Create the Encrypt menu item
		menuItems[1] = menu.add(1, encryptItemId, 1, getResources().getString(R.string.note_encrypt));
		// Create the Decrypt menu item
		menuItems[2] = menu.add(1, decryptItemId, 1, getResources().getString(R.string.note_decrypt));
		// Convert the shown menu items into action items
		menuItems[0].setShowAsAction(6);
		menuItems[0].setVisible(true);
		menuItems[1].setShowAsAction(4);
		menuItems[1].setVisible(true);
		menuItems[1].setIcon(getResources().getDrawable(R.drawable.encrypt_icon));
		menuItems[2].setShowAsAction(4);
		menuItems[2].setVisible(true);
		menuItems[2].setIcon(getResources().getDrawable(R.drawable.decrypt_button));
		// By default, enable the Decrypt button only
		decryptMode = prefs.getBoolean("decrpyt_flag", false);
		// Only the action opposite to the current mode is enabled: decrypt mode enables Encrypt,
		// otherwise Decrypt is enabled.
		if (decryptMode) {
			menuItems[2].setVisible(false);// decrypt(#3)
			menuItems[1].setVisible(true);// encrypt(#2)
		} else {
			menuItems[2].setVisible(true);// decrypt(#3)
			menuItems[1].setVisible(false);// encrypt(#2)
		}
	}

	View rootView;
	private Button toggleButton;
	private SharedPreferences prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.notelist, null);
		// getListOfData and the menu read prefs, so it has to be assigned here before they run.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		tracker = new AnalyticsTracker(activity);
		tracker.trackScreen("Secure Note");
		ActionBar ab = getSherlockActivity().getSupportActionBar();
		ab.setDisplayOptions(8, 16);
		ab.setTitle(getResources().getString(R.string.ok_side_menu_secure_notes));
		setHasOptionsMenu(true);
		listView = (ListView) rootView.findViewById(R.id.lstNotelist);
		toggleButton = (Button) rootView.findViewById(R.id.btnEncryptDecyrpt);
		/**
		 * The Encrypt/Decrypt button is hidden
		 */
		toggleButton.setVisibility(View.INVISIBLE);
		listView.setCacheColorHint(0);
		listView.getFocusedChild();
		listView.requestFocus();
		listView.setOnItemClickListener(clickListener);
		listView.setOnItemLongClickListener(longClickListener);
		decryptMode = prefs.getBoolean("decrpyt_flag", false);
		// Let the keypad trigger menu shortcuts
		getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
		/*
		 * If no data is given in the Intent that started this Activity, then
		 * this Activity was started when the intent filter matched a MAIN
		 * action. We should use the default provider URI. Gets data from the
		 * intent that was passed to the activity.
		 */
		Intent intent = getActivity().getIntent();
		// Setting a default here lets every later query, insert and click handler use
		// getIntent().getData() directly.
		if (intent.getData() == null) {
			intent.setData(NotePad.CONTENT_URI);
		}
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences.Editor editor = prefs.edit();
		String uri = null;
		switch (item.getItemId())
		// Handle item selection
		{
		// Create a new note
		case newItemId:
			try {
				// A new note is started only when the intent carries a data URI. The editor
				// receives that URI as a string extra.
				if (getActivity().getIntent() != null && getActivity().getIntent().getData() != null) {
					uri = getActivity().getIntent().getData().toString();
					Intent notEdit = new Intent(getActivity(), NoteEditor.class);
					notEdit.putExtra("action", "com.rensario.mtouche.intent.action.INSERT");
					notEdit.putExtra("uri", uri);
					startActivity(notEdit);
				}
			} catch (Exception e) {
				AppLogger.logException(LOG_TAG, e);
			}
			break;
		// Show the notes encrypted
		case encryptItemId:
			tracker.trackEvent("Secure Note", "Encrypt Note", "Click");
			menuItems[2].setVisible(true);
			menuItems[1].setVisible(false);
			// The flag is stored before reloading so later getListOfData calls show the stored
			// titles, not decrypted ones.
			editor.putBoolean("decrpyt_flag", false);
			editor.apply();
			try {
				notes = loadEncryptedNotes();
				adapter.setItems(notes);
				adapter.notifyDataSetChanged();
				Logger.getInstance().logError("NotesList", "NOTES_ENCRYPTED", "Notes have just been encrypted", "MASKINGID",
								AppSettings.getActivationKey());
			} catch (Exception e) {
				AppLogger.logException(LOG_TAG, e);
			}
			break;
		// Show the notes decrypted
		case decryptItemId:
			menuItems[1].setVisible(true);
			menuItems[2].setVisible(false);
			// getListOfData reads this flag back, so it must be written before the reload to get
			// decrypted titles.
			editor.putBoolean("decrpyt_flag", true);
			editor.apply();
			try {
				notes = getListOfData();
				adapter.setItems(notes);
				adapter.notifyDataSetChanged();
				Logger.getInstance().logError("NotesList", "NOTES_DECRYPTED", "Notes have just been decrypted", "MASKINGID",
								AppSettings.getActivationKey());
			} catch (Exception e) {
				AppLogger.logException(LOG_TAG, e);
			}
			break;
		}
		// Returns false for every item, so the selection is reported as not consumed.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On Resume, wait some time, then load the text
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			AppLogger.logException(LOG_TAG, e);
		}
		// Clearing the adapter makes NotesLoadTask build a new one and attach it to the list.
		adapter = null;
		new NotesLoadTask(this).execute();
		/**
		 * Re-attach the list listeners
		 */
		listView.setLongClickable(true);
		listView.setOnItemClickListener(clickListener);
		listView.setOnItemLongClickListener(longClickListener);
		if (!refreshPending) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("decrpyt_flag", true);
			editor.apply();
			notes = getListOfData();
			adapter.setItems(notes);
			adapter.notifyDataSetChanged();
			toggleButton.setVisibility(View.INVISIBLE);
			refreshPending = true;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Notelist logging tag
	private static final String LOG_TAG = "NotesList";

	private AdapterView.OnItemLongClickListener longClickListener = new NoteLongClickListener(this);
	private AdapterView.OnItemClickListener clickListener = new NoteClickListener(this);
}
