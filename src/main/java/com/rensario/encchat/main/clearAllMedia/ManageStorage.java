/*
 * Lists each conversation that has stored attachments, lets the user select conversations and
 * deletes their files to free space. onCreate loads database file records into MediaFile objects,
 * groupFiles merges them per jid into MediaGroup rows, and refreshList hands that same mediaGroups
 * list to a MediaAdapter. Row clicks, checkbox clicks and the select-all menu item change
 * MediaGroup selection, after which updateSelection shows the delete bar with the selected size.
 * The delete button opens a confirm dialog whose DeleteClickListener calls deleteSelected and then
 * showClearedDialog.
 */
package com.rensario.encchat.main.clearAllMedia;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import com.rensario.encchat.activities.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Manage Storage Activity
 * This activity shows the
 * conversations with attached
 * files. You are able to
 * delete files per conversation.
 */
public class ManageStorage extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SelectionListener {

	// Main list view which displays the data
	private ListView listView;
	// Whether all groups are currently selected
	private boolean allSelected;
	/**
	 * Built in refreshList only when groups exist; it holds a reference to mediaGroups, so
	 * removing groups here and calling notifyDataSetChanged updates the rows.
	 */
	private MediaAdapter adapter;
	private final int mode = 1;
	private ArrayList<HashMap<String, String>> fileRecords;
	private ArrayList<MediaFile> mediaFiles;
	private ArrayList<MediaGroup> mediaGroups;
	private View searchField;
	private Button deleteButton;
	private LinearLayout deleteLayout;
	private TextView emptyView;
	private com.actionbarsherlock.view.MenuItem selectAllItem;

	public ManageStorage() {
		this.allSelected = false;
	}

	// Shows how much storage was freed
	void showClearedDialog(long size) {
		if (Validator.isActivityAlive(this)) {
			StatusDialogBuilder dialog = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION, this);
			// The [DATA] placeholder in the string is replaced by the formatted size, e.g. 1536
			// freed bytes show as 1.5 KB.
			dialog.setMessage(getResources()
					.getString(R.string.chat_text_clear_done)
					.replace(
							"[DATA]",
							StorageHelper.getInstance(getApplicationContext())
									.formatSize(size)));
			dialog.setPositiveButton(R.string.ok,
					new DismissClickListener(this));
			dialog.show();
		}
	}

	// Initializes the UI elements
	private void initViews() {
		// Must run after setContentView, since every lookup reads the activity_listofmsg layout;
		// it also creates the two lists that loadFiles and groupFiles fill.
		deleteButton = (Button) findViewById(R.id.btnDeleteStorage);
		deleteLayout = (LinearLayout) findViewById(R.id.llnDeleteStorage);
		listView = (ListView) findViewById(R.id.lst_isbox);
		mediaGroups = new ArrayList<MediaGroup>();
		mediaFiles = new ArrayList<MediaFile>();
		searchField = findViewById(R.id.searchfield);
		searchField.setVisibility(View.GONE);
		// "No conversation" view
		emptyView = (TextView) findViewById(R.id.txtNo_conversation);
		// Use other text if is empty
		emptyView.setText(getResources().getString(
				R.string.setting_text_storage_is_clear));
		emptyView.setTextColor(Color.parseColor("#808080"));
		emptyView.setVisibility(View.GONE);

		listView.setOnItemClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	// Refreshes the list view, updates data
	private void refreshList() {
		// With groups, a fresh adapter is attached and the empty text hidden; with none, the list
		// is hidden and the storage-is-clear text shown instead.
		if (!mediaGroups.isEmpty()) {
			adapter = new MediaAdapter(getApplicationContext(), mediaGroups);
			adapter.setSelectionListener(this);
			listView.setAdapter(adapter);
			if (listView != null) {
				listView.setVisibility(View.VISIBLE);
			}
			emptyView.setVisibility(View.GONE);
		} else {
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	// Groups the files and contact details into MediaGroups
	private void groupFiles() {
		// Merges mediaFiles by jid in order of first appearance, summing sizes; e.g. A(x,10),
		// B(y,5), C(x,20) become group x holding A and C at 30 bytes and group y holding B at 5.
		long size;
		MediaFile first;
		MediaFile other;
		ArrayList<MediaFile> temp;
		int count = mediaFiles.size();
		for (int i = 0; i < count; i++) {
			first = mediaFiles.get(i);
			// A file whose size is not above zero never starts a group, but it can still join an
			// earlier group of the same jid through the inner loop.
			if (first.getSize() > 0) {
				temp = new ArrayList<MediaFile>();
				size = first.getSize();
				temp.add(first);
				for (int j = i + 1; j < count; j++) {
					other = mediaFiles.get(j);
					if (other.getJid().equals(first.getJid())) {
						temp.add(other);
						size += other.getSize();
						// Removing shifts later items left, so j and count are decreased to check
						// the moved item and stay in range.
						mediaFiles.remove(j);
						j--;
						count--;
					}
				}
				// The jid is stored as the group's path, which MediaAdapter uses to load the row
				// image.
				mediaGroups.add(new MediaGroup(first.getDisplayName(), temp, size, first
						.getJid()));
			}
		}
	}

	// Loads the files from the database into memory
	private void loadFiles() {
		// Each record becomes a MediaFile whose type comes from its file name and whose size is
		// measured on disk, where File.length gives 0 for a missing file.
		fileRecords = ContactDatabase.getInstance(getApplicationContext())
				.getAllFiles();
		HashMap<String, String> file;
		MediaFile mediaFile;
		for (int i = 0; i < fileRecords.size(); i++) {
			mediaFile = new MediaFile();
			file = fileRecords.get(i);
			mediaFile.setSystemFileName(file.get("FILENAME_SYS"));
			mediaFile.setType(StorageHelper.getInstance(this).getMediaType(
					mediaFile.getSystemFileName()));
			mediaFile.setSize(StorageHelper.getInstance(this).getSizeOfMedia(
					mediaFile.getType(), mediaFile.getSystemFileName()));
			mediaFile.setJid(file.get("JID"));
			mediaFile.setDisplayName(file.get("DISPLAY_NAME"));
			mediaFile.setFileId(file.get("FILE_ID"));
			mediaFiles.add(mediaFile);
		}
	}

	// Deletes the selected media groups and returns the amount of freed bytes
	final long deleteSelected() {
		// Adds each selected group's size before removing it; the i-- after removal keeps the next
		// group, shifted into index i, from being skipped.
		long size = 0;
		MediaGroup mediaGroup;
		for (int i = 0; i < mediaGroups.size(); i++) {
			mediaGroup = mediaGroups.get(i);
			if (mediaGroup.isSelected()) {
				size += mediaGroup.getSize();
				StorageHelper.getInstance(this).deleteGroup(mediaGroup);
				mediaGroups.remove(i);
				i--;
			}
		}
		// The adapter shares mediaGroups, so this redraws without the removed groups; the delete
		// bar is hidden since nothing selected remains.
		adapter.notifyDataSetChanged();
		deleteLayout.setVisibility(View.GONE);
		if (mediaGroups.size() == 0) {
			selectAllItem.setVisible(false);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
		return size;
	}

	/**
	 * Recomputes selection state after a toggle: counts selected groups and their bytes, sets
	 * allSelected and the menu title, and shows or hides the delete bar.
	 */
	private void updateSelection() {
		long size = 0;
		int counter = 0;
		MediaGroup mediaGroup;
		for (int i = 0; i < mediaGroups.size(); i++) {
			mediaGroup = mediaGroups.get(i);
			if (mediaGroup.isSelected()) {
				size += mediaGroup.getSize();
				counter++;
			}
		}
		// Only when every group is selected does the title switch to deselect all; with no groups,
		// counter and size are both 0, so allSelected becomes true.
		if (counter < mediaGroups.size()) {
			allSelected = false;
			selectAllItem.setTitle(getResources().getString(
					R.string.select_all_menu_content));
		} else {
			allSelected = true;
			selectAllItem.setTitle(getResources().getString(
					R.string.deselect_all_menu_content));
		}
		if (size > 0) {
			deleteLayout.setVisibility(View.VISIBLE);
			// The button reads as the delete string, then in parentheses the storage string and
			// the formatted size, e.g. 1.5 KB.
			StringBuilder builder = new StringBuilder(getResources().getString(
					R.string.ok_button_delete)).append(" (");
			builder.append(
					getResources().getString(R.string.setting_text_delete_storage))
					.append(" ");
			builder.append(StorageHelper.getInstance(this).formatSize(size)).append(
					")");
			deleteButton.setText(builder);
		} else {
			deleteLayout.setVisibility(View.GONE);
			if (mediaGroups.size() == 0) {
				selectAllItem.setVisible(false);
			}
		}
	}

	// Delete button with dialog
	private void confirmDelete() {
		if (Validator.isActivityAlive(this)) {
			StatusDialogBuilder dialog = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION, this);
			dialog.setMessage(getResources().getString(
					R.string.chat_text_confirm_delete));
			// Cancel sits on the positive button and Delete on the negative one; only Delete
			// changes anything, through DeleteClickListener.
			dialog.setPositiveButton(R.string.dialog_cancel,
					new CancelClickListener(this));
			dialog.setNegativeButton(R.string.delete,
					new DeleteClickListener(this));
			dialog.show();
		}
	}

	// Sets up the action bar
	private void setupActionBar() {
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.setting_text_manager_storage));
	}

	@Override
	public void onSelectionChanged() {
		updateSelection();
	}

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // Adds the select all item to the action bar
        selectAllItem = menu.add(0, 1, 1, getResources().getString(R.string.select_all_menu_content));
        selectAllItem.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS | android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		if (mediaGroups.size() == 0) {
			selectAllItem.setVisible(false);
		}
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// Id 1 is the select-all item added in onCreateOptionsMenu; allSelected decides whether it
		// selects or clears every group.
		case 1:
			if (!allSelected) {
				// Select all
				for (int i = 0; i < mediaGroups.size(); i++) {
					mediaGroups.get(i).setSelected(true);
				}
				// updateSelection runs after every group is selected, so the delete bar shows the
				// total size of all groups.
				adapter.notifyDataSetChanged();
				updateSelection();
				allSelected = true;
				selectAllItem.setTitle(getResources().getString(
						R.string.deselect_all_menu_content));
			} else {
				// Deselect all
				for (int i = 0; i < mediaGroups.size(); i++) {
					mediaGroups.get(i).setSelected(false);
				}
				adapter.notifyDataSetChanged();
				// Clearing needs no size sum, so the delete bar is hidden directly instead of
				// through updateSelection.
				deleteLayout.setVisibility(View.GONE);
				allSelected = false;
				selectAllItem.setTitle(getResources().getString(R.string.select_all_menu_content));
			}
			result = true;
			break;
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Order matters: layout before initViews, initViews before loading since it creates the
        // lists, and groupFiles before refreshList, which reads mediaGroups.
        setContentView(R.layout.activity_listofmsg);
		setupActionBar();
		initViews();
		deleteLayout.setVisibility(View.GONE);
		mediaGroups.clear();
		loadFiles();
		groupFiles();
		refreshList();
	}

	// When conversation item is clicked
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes mediaGroups directly because the adapter displays that same list in the
		// same order.
		MediaGroup item = mediaGroups.get(position);
		item.setSelected(!item.isSelected());
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbxDelete);
		checkBox.setChecked(item.isSelected());
		adapter.notifyDataSetChanged();
		updateSelection();
	}

	// When delete button is clicked
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDeleteStorage:
			confirmDelete();
			break;
		}
	}
}
