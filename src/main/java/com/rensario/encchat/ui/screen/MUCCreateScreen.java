/*
 * Runs the screen that creates a group chat from contacts chosen earlier. The contacts come from
 * saved state or the launching intent and fill a list adapter, and the user types a group name.
 * The "create" menu item cleans up the name, checks that it is not empty and that the network is
 * up, then starts MUCCreateTask. Photo picks return through onActivityResult to an ImageUtil
 * handler. openConversation closes this screen and the screens before it, then opens the new
 * conversation. menuItems[0] must exist before tintMenuTitle runs, and errorMessage must be set
 * before showErrorDialog.
 */
package com.rensario.encchat.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drasarex.sdk.log.Logger;
import com.rensario.ec.encchat.util.img.ImageSelectorUtil;
import com.rensario.encchat.util.AppLogger;
import com.rensario.ec.encchat.util.img.ImageUtil;
import com.rensario.encchat.activities.ChattingCompose;
import com.rensario.encchat.adapters.SingleSelectionAdapter;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.settings.AppSettings;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MUCCreateScreen extends com.actionbarsherlock.app.SherlockFragmentActivity {
	final String logTag = MUCCreateScreen.class.getSimpleName();
	/**
	 * Saved under "arrData" in onSaveInstanceState, which is the same key loadContacts reads, so
	 * the list survives the activity being recreated.
	 */
	ArrayList<Contact> contacts;
	private ChatContext sessionHelper;
	String groupName = null;
	private EditText groupNameInput = null;
	private String pendingText = "";
	/**
	 * Each key is replaced by its value in the HTML form of the name, and the entry is then
	 * removed, so every entry applies to one create attempt only.
	 */
	private HashMap<String, String> replacements = new HashMap<String, String>();

	String groupJid;
	/**
	 * Text shown by showErrorDialog, so it has to be assigned before that dialog is built.
	 */
	String errorMessage = null;

	private final int modeNone = 1;
	private final int maxNameLength = 20;
	private final int requestCodeNone = -1;
	private final int requestCodeSecond = 2;

	EditText hiddenInput;
	ImageView mucImageView;
	ProgressBar uploadProgressBar = null;
	
	/**
	 * A one-element holder for the create item, filled in onCreateOptionsMenu; tintMenuTitle reads
	 * index 0 and fails if the menu has not been built yet.
	 */
	final com.actionbarsherlock.view.MenuItem[] menuItems = new com.actionbarsherlock.view.MenuItem[1];
	String pendingPhotoPath;

	private final int requestCodeThird = -3;
	private final int modeDefault = 1;
	private final int requestCodeFourth = -4;
	@SuppressWarnings("unchecked")
	private ArrayList<Contact> loadContacts(Bundle bundle) {
		if (bundle == null) {
			bundle = getIntent().getExtras();
		}
		ArrayList<Contact> arrayList = new ArrayList<Contact>();

		try {
			if (bundle != null) {
				arrayList = (ArrayList<Contact>) bundle
						.getSerializable("arrData");
			}
		} catch (Exception e) {
			AppLogger.logException(this.logTag, e);
		}
		return arrayList;
	}
	private TextWatcher groupNameWatcher = new MUCCreateScreenTextWatcher(this);
	private SingleSelectionAdapter memberAdapter;
	TextView addPhotoButton;
	TextView emptyMembersView;
	/**
	 * Decodes the file on the calling thread and hands only the bitmap to the UI thread; a missing
	 * file does nothing, and an undecodable file gives a null bitmap.
	 */
	void loadPhotoFile(String photoPath) {
		File file = new File(photoPath);

		if (file.exists()) {
			Bitmap bitmap = BitmapFactory
					.decodeFile(file.getAbsolutePath());
			this.runOnUiThread(new MUCCreateScreenAvatarRunnable(this, bitmap));
		}
	}

	/**
	 * Finishing this activity and the static GroupSelection and ChattingCompose instances before
	 * starting the conversation removes them from the back stack, so Back does not return into the
	 * creation flow.
	 */
	final void openConversation(String jid, String displayName) {
		Logger.getInstance().logError(logTag, "MUC_CREATE", "MUC has just been created", "MASKINGID", AppSettings.getActivationKey());

		Intent intent = new Intent(this, ConversationActivity_v3.class);
		Bundle bundle = new Bundle();

		bundle.putString("JID", jid);
		bundle.putString("DISPLAY_NAME", displayName);

		intent.putExtras(bundle);
		OfflineManager.setLongDelay();
		finish();

		if (GroupSelection.instance != null) {
			GroupSelection.instance.finish();
		}

		if (ChattingCompose.instance != null) {
			ChattingCompose.instance.finish();
		}

		startActivity(intent);
	}

	/**
	 * The request code is passed as the mode, and the returned handler starts with enabled set to
	 * false.
	 */
	private ImageUtil createPhotoResultHandler(int mode) {
		ImageUtil imageUtil = new MUCCreateScreenUploadCallback(this, mode);
		imageUtil.enabled = false;

		return imageUtil;
	}

	private void configureActionBar() {
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(R.string.new_group);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	/**
	 * The adapter is created here, so onCreate must call this before setAllItems; the upload
	 * progress bar starts hidden.
	 */
	private void bindViews() {
		hiddenInput =  (EditText) findViewById(R.id.et_none);
		groupNameInput = (EditText) findViewById(R.id.tv_groupname);
		addPhotoButton = (TextView) findViewById(R.id.add_photo);

		uploadProgressBar = (ProgressBar) findViewById(R.id.progressBar_uploadImg);

		uploadProgressBar.setVisibility(View.GONE);

		mucImageView = (ImageView) findViewById(R.id.muc_img);
		emptyMembersView = (TextView) findViewById(R.id.tv_no);

		ListView membersListView = (ListView) findViewById(R.id.lv_members);

		memberAdapter = new SingleSelectionAdapter(this);
		membersListView.setAdapter(memberAdapter);
	}

	/**
	 * The colour span covers the whole title, from 0 to its length.
	 */
	final void tintMenuTitle(int color) {
		SpannableString spannableString = new SpannableString(getString(R.string.creat));
		spannableString.setSpan(new ForegroundColorSpan(color), 0,
				spannableString.length(), 0);

		menuItems[0].setTitle(spannableString);
	}

	private LoadingScreen progressDialogHelper;

	/**
	 * The dialog is built once, cannot be cancelled by Back or an outside touch, and is reused on
	 * later calls.
	 */
	final void showProgress() {
		if (progressDialogHelper == null) {
			progressDialogHelper = new LoadingScreen(this);
			progressDialogHelper.setCancelable(false);
			progressDialogHelper.disableCancelOnTouchOutside();
		}
		progressDialogHelper.showDialog();
	}

	/**
	 * Does nothing if showProgress never ran; onDestroy calls it so an open dialog is dismissed
	 * with the activity.
	 */
	final void hideProgress() {
		if (progressDialogHelper != null) {
			progressDialogHelper.dismissDialog();
		}
	}

	/**
	 * Shown only while the activity is alive, and its OK button uses the no-op listener.
	 */
	final void showRemovedFriendDialog() {
		if (Validator.isActivityAlive(this)) {
			StatusDialogBuilder dialogBuilder = new StatusDialogBuilder(102,this);
			dialogBuilder.setMessage(R.string.error_create_group_removed_friend);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(R.string.dialog_ok,	new MUCCreateScreenNoOpClickListener(this));

			dialogBuilder.show();
		}
	}

	/**
	 * Unlike the removed-friend dialog, its OK button gets MUCCreateScreenExitClickListener.
	 */
	final void showErrorDialog() {
		if (Validator.isActivityAlive(this)) {
			StatusDialogBuilder dialogBuilder = new StatusDialogBuilder(102,this);

			dialogBuilder.setMessage(this.errorMessage);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setPositiveButton(R.string.dialog_ok,	new MUCCreateScreenExitClickListener(this));
			dialogBuilder.show();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		AppLogger.logDebug(logTag, "onACtivityResult:" + requestCode + ":"
				+ resultCode + ":" + resultIntent);
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case ImageSelectorUtil.REQUEST_GALLERY_CROP:
			case ImageSelectorUtil.REQUEST_CAMERA:
			case ImageSelectorUtil.REQUEST_GALLERY:
			case ImageSelectorUtil.REQUEST_CAMERA_CROP:
			case ImageSelectorUtil.REQUEST_CROP:
			case Crop.REQUEST_CROP:
				createPhotoResultHandler(requestCode).onActivityResult(this,
						requestCode, resultCode, resultIntent, "jid");
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, resultIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_muc);

		sessionHelper = new ChatContext(this);
		contacts = loadContacts(savedInstanceState);

		configureActionBar();
		bindViews();

		memberAdapter.setAllItems(contacts);
		memberAdapter.reapplyFilter();

		groupNameInput.addTextChangedListener(groupNameWatcher);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();
		menuItems[0] = menu.add(0, 1, 0, R.string.creat);
		menuItems[0].setShowAsAction(6);
		tintMenuTitle(getResources().getColor(
				R.color.color_838383));
		menuItems[0].setEnabled(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem menuItem) {
		if (menuItem.getItemId() == 1) {
			String html = Html.toHtml(this.groupNameInput.getText());
			// Apply pending substitutions to the HTML form of the name before extracting plain text
			if (this.replacements.size() > 0) {
				Iterator iterator = this.replacements.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					html = html.replace(entry.getKey().toString(),
							entry.getValue().toString());
					// Removing the entry through the iterator avoids a
					// ConcurrentModificationException and leaves the map empty after the loop.
					iterator.remove();
				}
			}

			this.groupName = Html.fromHtml(html).toString().trim();
			if ((this.groupName == null) || (this.groupName.length() <= 0)) {
				Toast.makeText(this,
						getResources().getString(R.string.chat_no_group_name),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			if (!Validator.isNetworkConnected(this)) {
				Validator.showInfoDialog(this, R.string.no_connection_message);
				return false;
			}

			new MUCCreateTask(this, this).execute(new Integer[] { Integer.valueOf(0) });
		} else {
			if (menuItem.getItemId() == android.R.id.home) {
				finish();

			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("arrData", this.contacts);
		outState.putString("groupName", this.groupName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Takes a View so it can serve as a layout click handler for the add-photo control.
	 */
	public void uif_add_group_photo(View view) {
		ImageUtil.showPhotoDialog(this);
	}

    
}
