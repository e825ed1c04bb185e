/*
 * Shows and edits a group chat's details: its name, avatar, member list and three per-group
 * checkbox settings. onCreate finds the conference id (adding the HOLDER_VALUE_F suffix when it is
 * missing), looks the conversation up in ConversationListManager, and registers this activity as a
 * listener. After that, GroupUpdate events re-read the conference and post UI work to the main
 * thread. Member changes run in MemberTask on the thread pool, and results from the member and
 * image pickers return through onActivityResult. The Save menu item calls submitChanges, which
 * stores the checkbox settings and then either renames the room through ConnectionCheckTask or
 * resends the room image through syncConference.
 */
package com.rensario.encchat.ui.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasarex.sdk.log.Logger;
import com.appconus.hieuvo.timesync.TimeSync;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.ImageItem;
import com.rensario.ec.encchat.util.img.AvatarImageLoader;
import com.rensario.ec.encchat.util.img.ImageSelectorUtil;
import com.rensario.ec.encchat.util.img.ImageUtil;
import com.rensario.encchat.adapters.MucContactsAdapter;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.CustomEditText;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.MucProcessor;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.update.GroupUpdate;
import com.rensario.encchat.model.update.GroupUpdateType;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.emoji.AppDialog;
import com.rensario.encchat.utils.TextColorUtils;
import com.soundcloud.android.crop.Crop;
import app.chat.GroupConversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class will show the profile screen.
 * 
 */

@SuppressLint("NewApi")
public class MUCInfoScreen extends com.actionbarsherlock.app.SherlockFragmentActivity implements ChatEventListener {
	/**
	 * Key for the conference id in the launch extras and in saved state; onSaveInstanceState
	 * writes the literal "CONFERENCEID", which has the same value.
	 */
	public static final String EXTRA_CONFERENCE_ID = "CONFERENCEID";
	/**
	 * After onCreate this always ends with AppConfig.HOLDER_VALUE_F, so every lookup and server
	 * call here uses the suffixed form.
	 */
	String conferenceId = null;

	public final static int REQUEST_ID = 4037;
	private LoadingScreen loadingDialog;

	TextView createTimeView;
	TextView moderatorView;

	TextView addPhotoView;
	private RelativeLayout addMemberLayout;
	TextView allMediaView;
	CircleImageView avatarImage;
	CustomEditText displayNameEdit;
	ListView memberListView;
	MucContactsAdapter memberAdapter;
	GroupConversation conference;
	com.actionbarsherlock.view.MenuItem saveMenuItem;
	Activity hostActivity;
	TextView memberCountView;
	/**
	 * The list the member adapter shows, so removeMember's position indexes it directly.
	 * setupConferenceView fills it from getSortedMemberNames, while onResume and updateMemberView
	 * replace it with getActiveMemberJids.
	 */
	ArrayList<String> memberJids = new ArrayList<String>();
	/**
	 * Baseline name that onOptionsItemSelected compares with the edit text to decide whether a
	 * rename is pending.
	 */
	CharSequence lastDisplayName;
	String pendingName;
	String displayHint;
	/**
	 * onOptionsItemSelected treats any non-null value as a changed image, and syncConference
	 * passes it to sendRoomImage.
	 */
	String groupSubject;

	ChatContext nameResolver;
	public static final String TAG = "MUCInfoScreen";
	private CheckBox alertCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox encryptCheckBox;
	/**
	 * Appended to the member count; because it is empty, the count shows as a bare number.
	 */
	final String countSuffix = "";
	boolean hasPendingEdit = false;
	int pendingRequests = 0;

	/**
	 * Static, so every instance shares it; it is read from the "JID" extra or saved state and used
	 * for the avatar and to filter group events.
	 */
	static String currentJid;
	public static final String ACTION_REFRESH_MEDIA_COUNT = "REFRESH_MEDIA_COUNT";

	/**
	 * Registered for REFRESH_MEDIA_COUNT broadcasts in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver refreshReceiver = new MUCInfoBroadcastReceiver(this);

	/**
	 * Submitted to the background pool on every onResume.
	 */
	Runnable refreshRunnable = new MUCInfoLoadMediaRunnable(this);

	/**
	 * Enables Save, the add-photo label and the name field only when the current user is among the
	 * conference's active members; otherwise it disables them and greys the Save text with
	 * color_838383. A null menu item or conference leaves everything as it is.
	 */
	private void updateMenuState(com.actionbarsherlock.view.MenuItem menuItem) {
		if (menuItem != null && this.conference != null) {
			ArrayList myMemberJids = this.conference.getActiveMemberJids();
			if (myMemberJids.contains(ChatService.getCurrentJid())) {
				menuItem.setEnabled(true);
				this.addPhotoView.setEnabled(true);
				this.displayNameEdit.setEnabled(true);

				TextColorUtils.applyColorToText(Color.WHITE, getResources().getString(R.string.menu_compose_save), menuItem);
			} else {
				menuItem.setEnabled(false);

				int textColor = getResources().getColor(R.color.color_838383);
				this.addPhotoView.setEnabled(false);
				this.displayNameEdit.setEnabled(false);
				TextColorUtils.applyColorToText(textColor, getResources().getString(R.string.menu_compose_save), menuItem);
			}
		}
	}

	/**
	 * Events for other groups are dropped by comparing their group id with currentJid. The
	 * conference is re-read here, on the event's thread, before the runnable is posted, so the UI
	 * runnable works from fresh data.
	 */
	private void refreshConference(GroupUpdate gu) {
		String theGid = gu.getGroupId();
		if (!theGid.equals(currentJid)) {
			return;
		}

		this.conference = (GroupConversation) ConversationListManager.getInstance().findConversationById(this.conferenceId);
		Validator.runOnMainThread(new MUCInfoEventRunnable(this, gu));
	}

	/**
	 * Swaps the add-photo label for the avatar image and loads the image for the given id into it.
	 */
	void showAvatar(String avatarId) {
		this.avatarImage.setVisibility(View.VISIBLE);
		this.addPhotoView.setVisibility(View.GONE);

		AvatarImageLoader.getInstance(this).displayMessageImage(avatarId, this.avatarImage);
	}

	/**
	 * Checkbox settings are saved on every Save press, even when nothing else changed or the
	 * network is down, and the caller gets RESULT_OK.
	 */
	private void submitChanges(boolean isNameChanged, boolean isImageChanged) {
		saveSettings();
		setResult(RESULT_OK);

		// Nothing but checkboxes changed: close at once, and the caller still gets RESULT_OK.
		if ((!isNameChanged) && (!isImageChanged)) {
			finish();
			return;
		}

		boolean isConnected = Validator.isNetworkConnected(getApplicationContext());
		// Offline with pending changes: only a dialog appears, and the screen stays open with the
		// settings already saved.
		if (!isConnected) {
			Validator.showInfoDialog(this, R.string.no_connection_message);
			return;
		}

		// Only the image changed, so the rename is skipped and the room image is resent under the
		// loading dialog.
		if (!isNameChanged) {
			showLoading();
			syncConference();
			return;
		}

		// A rename goes through ConnectionCheckTask, which is also told whether the image changed.
		new ConnectionCheckTask(this, isImageChanged).execute(new Void[0]);
	}

	private void inviteMembers(String[] nicknames) {
		if (!isNetworkAvailable()) {
			Validator.showInfoDialog(this.hostActivity, R.string.no_connection_message);
			return;
		}

		MemberTask memberTask = new MemberTask(this, nicknames);
		// The Integer is the operation code given to MemberTask: this path passes 2, removeMember
		// passes 3 and onResume passes 0. THREAD_POOL_EXECUTOR lets the task run alongside other
		// AsyncTasks instead of queuing behind them.
		memberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { Integer.valueOf(2) });
	}

	/**
	 * Rebuilds the member list from the conference's active members. The count comes from
	 * getActiveMembers, not from memberJids. Only ADD_MEMBER updates also refresh the title hint
	 * and the rename baseline.
	 */
	void updateMemberView(GroupUpdate gu) {
		if (this.conference == null) {
			return;
		}

		if (this.memberAdapter == null) {
			return;
		}

		this.memberJids = this.conference.getActiveMemberJids();
		this.memberAdapter.setContacts(this.memberJids);
		this.memberAdapter.notifyDataSetChanged();
		this.memberCountView.setText(this.conference.getActiveMembers().size() + this.countSuffix);
		// The list height depends on the row count, so it is recomputed after the members change.
		LinearLayout.LayoutParams params = createListLayoutParams();
		this.memberListView.setLayoutParams(params);
		if (gu.getType() == GroupUpdateType.ADD_MEMBER) {
			String subject = this.conference.getTitle();
			// Purely numeric titles, such as "12" or "12.5", are shown as stored.
			if (!subject.matches("-?\\d+(\\.\\d+)?")) {
				subject = this.nameResolver.toDisplayText(subject).toString();
			}
			this.displayNameEdit.setHint(subject);
			this.lastDisplayName = subject;
		}
		updateMenuState(this.saveMenuItem);
	}

	/**
	 * The hint shows the resolved name, while lastDisplayName takes the current edit text, so a
	 * later Save sees no rename until the user edits the field again.
	 */
	void updateDisplayName(String displayName) {
		this.displayNameEdit.setHint(this.nameResolver.toDisplayText(displayName));
		this.lastDisplayName = this.displayNameEdit.getText().toString();

		Logger.getInstance().logError(TAG, "MUC_CHANGE_NAME", "Display name was updated", "MASKINGID", AppSettings.getActivationKey());
	}

	void removeMember(int position) {
		if (!isNetworkAvailable()) {
			Validator.showInfoDialog(this.hostActivity, R.string.no_connection_message);
			return;
		}

		// Code 3 with the pending jid set before execution, so the task knows which member to act
		// on.
		MemberTask memberTask = new MemberTask(this);
		// position indexes memberJids, the list the adapter shows, so it matches the order of the
		// rows on screen.
		String nickname = (String) this.memberJids.get(position);
		memberTask.setPendingJid(nickname);
		memberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { Integer.valueOf(3) });
	}

	private void showMessage(String message) {
		Validator.runOnMainThread(new MUCInfoHintRunnable(this, message));
	}

	/**
	 * Does nothing when the conference id is not found. The adapter, list height and info loading
	 * are posted to the UI thread, and the cursor is moved to the end of the name field.
	 */
	final void setupConferenceView() {
		this.conference = (GroupConversation) ConversationListManager.getInstance().findConversationById(this.conferenceId);

		if (this.conference != null) {
			this.memberJids = this.conference.getSortedMemberNames();
			this.memberAdapter = new MemberListAdapter(this, this.hostActivity, this.memberJids, this.conference);

			this.addMemberLayout.setEnabled(true);
			this.addMemberLayout.setOnClickListener(new OwnerActionListener(this));

			runOnUiThread(new AdapterSetter(this));

			LinearLayout.LayoutParams layoutParams = createListLayoutParams();
			runOnUiThread(new LayoutUpdater(this, layoutParams));

			runOnUiThread(new InfoLoader(this));
			this.displayNameEdit.setSelection(this.displayNameEdit.getText().length());
		}
	}

	/**
	 * The server call in MucProcessor.updateRoomName gets the plain name, while the database and
	 * the chat message store the MessageCodec-encoded form. The database write, the name-change
	 * message and the list rename happen only when the server call returns true. The result
	 * runnable is posted in both cases, and its value is also returned.
	 */
	private boolean hitServerToUpdateName(final String groupName) {
		boolean isGroupExist;
		if (!this.conferenceId.contains(AppConfig.HOLDER_VALUE_F)) {
			this.conferenceId += AppConfig.HOLDER_VALUE_F;
		}

		AppLogger.logInfo(TAG, "hitServerToUpdateName:" + groupName + ":" + this.conferenceId);
		MessageCodec messageCodec = MessageCodec.getInstance(hostActivity);
		String encodedGroupName = messageCodec.encode(groupName);
		isGroupExist = MucProcessor.updateRoomName(this.hostActivity, ChatService.getCurrentJid(), this.conferenceId, groupName, this.memberJids);

		if (isGroupExist) {
			int result = DbFacade.updateConferenceName(hostActivity, conferenceId, encodedGroupName);

			// The message id is the MD5 hex string of a random code's decimal text.
			int randomInt = AppUtils.randomCode();
			String uid = Integer.toString(randomInt);
			String messageId = AppUtils.md5Hex(uid);

			ChatMessage chatMessage = ChatMessage.createMucMessage(ChatMessage.GROUP_NAME_CHANGED_CODE, conferenceId, ChatService.getCurrentJid(), messageId, "", encodedGroupName);
			String temp_json = chatMessage.getJson();

			AppLogger.logInfo(TAG, "temp_json return:" + temp_json);
			// The name-change message is timestamped with TimeSync's synced time rather than the
			// device clock.
			Date aCurrentdate = new Date(TimeSync.getInstance().getSyncedTime());
			DbFacade.insertMessageAt(hostActivity, conferenceId, messageId, "0", "03", temp_json, false, (Date) aCurrentdate, ChatService.getCurrentJid(), "", "");

			AppLogger.logInfo(TAG, "result update group name :" + result);
			ConversationListManager.getInstance().renameRoom(this.conferenceId, groupName, messageId);
		}

		try {
			runOnUiThread(new MUCInfoRoomNameRunnable(this, isGroupExist, groupName));
		} catch (Exception e) {
			AppLogger.logError(TAG, "e: " + e.toString());
		}

		return isGroupExist;
	}

	/**
	 * The -1 width is MATCH_PARENT, and unit 1 in applyDimension is dip, so pixelHeight is the
	 * number of pixels per dp. For example, 2 members at density 2.0 give 2 × 61 × 2 = 244 px,
	 * while 5 members give three times the measured height of row 0.
	 */
	private LinearLayout.LayoutParams createListLayoutParams() {
		View tempView;
		// At most three rows are shown; shorter lists get 61dp per row
		if (this.memberAdapter.getCount() > 3) {
			tempView = this.memberAdapter.getView(0, null, memberListView);
			tempView.measure(0, 0);
			return new LinearLayout.LayoutParams(-1, tempView.getMeasuredHeight() * 3);
		}

		float pixelHeight = TypedValue.applyDimension(1, 1.0F, this.getResources().getDisplayMetrics());
		return new LinearLayout.LayoutParams(-1, (int) (pixelHeight * (this.memberAdapter.getCount() * 61)));
	}

	/**
	 * The listener is set before the send so that the upload result reaches this screen.
	 */
	final void syncConference() {
		MucHelper.setListener(new MUCInfoAvatarUploadCallback(this));
		MucHelper.sendRoomImage(this.hostActivity, this.conference.getGroupJid(), this.conference.getTitle(), this.groupSubject, false, this.memberJids);
	}

	/**
	 * Turns the edit text into HTML, replaces each emoticonMap key with its value, parses the
	 * result back to text and trims it before the rename. With an empty map the HTML passes
	 * through unchanged.
	 */
	final boolean commitDisplayName() {
		String htmlStringStg = Html.toHtml(this.displayNameEdit.getText());
		HashMap<String, String> indexesHashMap = this.displayNameEdit.emoticonMap;

		if (indexesHashMap.size() > 0) {
			Iterator it = indexesHashMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();

				String key = (String) pairs.getKey();
				String value = (String) pairs.getValue();

				htmlStringStg = htmlStringStg.replace(key, value);
			}
		}

		CharSequence spannedStg = Html.fromHtml(htmlStringStg);

		return hitServerToUpdateName(spannedStg.toString().trim());
	}

	/**
	 * The checkboxes map as encrypt → archived, alert → locked and sound → starred. The database
	 * call takes them in that order as "1" or "0" strings.
	 */
	private void saveSettings() {
		this.conference.setLocked(this.alertCheckBox.isChecked());
		this.conference.setStarred(this.soundCheckBox.isChecked());
		this.conference.setArchived(this.encryptCheckBox.isChecked());
		int titleEnable = this.encryptCheckBox.isChecked() ? 1 : 0;
		int notiEnable = this.alertCheckBox.isChecked() ? 1 : 0;
		int signalEnable = this.soundCheckBox.isChecked() ? 1 : 0;
		DbFacade.updateConferenceSettings(this, this.conference.getGroupJid(), String.valueOf(titleEnable), String.valueOf(notiEnable), String.valueOf(signalEnable));
	}

	/**
	 * Passes the current active members under "EXISTED_PATICIPANTS" and uses request code 17,
	 * which onActivityResult matches to invite the returned SELECTED_CONTACTS.
	 */
	final void selectMembers() {
		OfflineManager.setLongDelay();
		ArrayList existedParticipants = this.conference.getActiveMemberJids();
		String[] existed = (String[]) existedParticipants.toArray(new String[existedParticipants.size()]);
		Intent intent = new Intent(this, GroupSelection.class);
		intent.putExtra("mode", 17);
		intent.putExtra("EXISTED_PATICIPANTS", existed);
		startActivityForResult(intent, 17);
	}

	final boolean isNetworkAvailable() {
		return Validator.isNetworkConnected(this);
	}

	/**
	 * The dialog is created once, reused on every later call, and cannot be dismissed by the back
	 * key or by touching outside it.
	 */
	final void showLoading() {
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingScreen(this, R.string.loading_text);
			this.loadingDialog.setCancelable(false);
			this.loadingDialog.disableCancelOnTouchOutside();
		}

		this.loadingDialog.showDialog();
	}

	final void hideLoading() {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismissDialog();
		}
	}

	@Override
	public void onChatEvent(UpdateEvent event) {
		if ((event instanceof GroupUpdate))
			refreshConference((GroupUpdate) event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.logInfo("MUCCreateRoom", "onACtivityResult:" + requestCode + ":" + resultCode + ":" + data);

		// Cancelled results skip the handling below but still reach super.
		if (resultCode == Activity.RESULT_OK) {
			// Crop results go to ImageLoadTask, and raw gallery, camera and crop-request results
			// go to ImageSelectorUtil.
			switch (requestCode) {
			case ImageSelectorUtil.REQUEST_GALLERY_CROP:
			case Crop.REQUEST_CROP:
				new ImageLoadTask(this).execute(requestCode, resultCode, data);
				break;
			case 17:
				if (data != null) {
					String[] selections = data.getStringArrayExtra("SELECTED_CONTACTS");
					if (selections != null) {
						inviteMembers(selections);
					}
				}
				break;

			case ImageSelectorUtil.REQUEST_CROP:
			case ImageSelectorUtil.REQUEST_CAMERA_CROP:
			case ImageSelectorUtil.REQUEST_GALLERY:
			case ImageSelectorUtil.REQUEST_CAMERA:
				ImageSelectorUtil imgSelect = new ImageSelectorUtil();
				imgSelect.onActivityResult(this, requestCode, resultCode, data, new ImageItem());
				break;

			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);

		setContentView(R.layout.activity_muc_info);

		// Both masking-id rows stay hidden on this screen.
		findViewById(R.id.rl_maskingid_label).setVisibility(View.GONE);
		findViewById(R.id.rl_maskingid).setVisibility(View.GONE);
		
		this.displayNameEdit = ((CustomEditText) findViewById(R.id.et_display_name));
		RelativeLayout allMedia = (RelativeLayout) findViewById(R.id.view_all_media);
		this.alertCheckBox = ((CheckBox) findViewById(R.id.cb_alert));
		this.soundCheckBox = ((CheckBox) findViewById(R.id.cb_sound));
		this.encryptCheckBox = ((CheckBox) findViewById(R.id.cb_encrypt));
		Button clearBtn = (Button) findViewById(R.id.btn_clear);
		Button deleteBtn = (Button) findViewById(R.id.btn_delete_and_exit);
		allMediaView = (TextView) findViewById(R.id.tv_all_media);
		addPhotoView = (TextView) findViewById(R.id.add_photo);
		avatarImage = (CircleImageView) findViewById(R.id.muc_img);

		memberListView = (ListView) findViewById(R.id.memberListView);
		memberListView.setCacheColorHint(0);
		addMemberLayout = ((RelativeLayout) findViewById(R.id.addmember));
		memberCountView = ((TextView) findViewById(R.id.tv_count));
		createTimeView = (TextView) findViewById(R.id.tvCreateTime);
		moderatorView = (TextView) findViewById(R.id.tvModerator);

		com.actionbarsherlock.app.ActionBar bar = getSupportActionBar();
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.profile_info_text_20);
		this.hostActivity = this;
		nameResolver = new ChatContext(this);
		// On a fresh start the intent extras supply the ids; on recreation the saved state is used
		// instead.
		if (savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();

		if (savedInstanceState != null) {
			this.conferenceId = savedInstanceState.getString(EXTRA_CONFERENCE_ID);
			currentJid = savedInstanceState.getString("JID");
		}

		// The avatar is looked up by currentJid.
		showAvatar(currentJid);

		ConversationListManager.getInstance().addListener(this);
		if (!this.conferenceId.contains(AppConfig.HOLDER_VALUE_F)) {
			this.conferenceId += AppConfig.HOLDER_VALUE_F;
		}

		this.conference = ((GroupConversation) ConversationListManager.getInstance().findConversationById(this.conferenceId));
		// The checkboxes start from the conference flags using the same mapping that saveSettings
		// writes back.
		if (this.conference != null) {
			this.alertCheckBox.setChecked(this.conference.isLocked());
			this.soundCheckBox.setChecked(this.conference.isStarred());
			this.encryptCheckBox.setChecked(this.conference.isArchived());
		}
		clearBtn.setOnClickListener(new MUCInfoClearClickListener(this));
		deleteBtn.setOnClickListener(new MUCInfoDeleteClickListener(this));
		allMedia.setOnClickListener(new MediaOpenListener(this));
		
		LocalBroadcastHelper.getInstance().registerReceiver(this, this.refreshReceiver, "REFRESH_MEDIA_COUNT", null);
		// The stored group name is cleared here; onSaveInstanceState writes the trimmed edit text
		// into it.
		AppPreferences.initInstance(getApplicationContext()).setCurrentGroupName("");
		displayNameEdit.setOnTouchListener(new CursorShowListener(this));
		// The cursor stays hidden until CursorShowListener handles a touch.
		displayNameEdit.setCursorVisible(false);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		this.saveMenuItem = menu.add(0, 0, 0, getResources().getString(R.string.menu_compose_save));
		// 2 is SHOW_AS_ACTION_ALWAYS, so Save stays in the action bar.
		this.saveMenuItem.setShowAsAction(2);
		updateMenuState(this.saveMenuItem);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Undoes the receiver and listener registrations made in onCreate and dismisses any open
	 * loading dialog.
	 */
	@Override
	protected void onDestroy() {
		hideLoading();
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, this.refreshReceiver);
		ConversationListManager.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		else {
			// A rename counts only when the text differs from lastDisplayName and is not blank
			// after trimming; for example, "   " is not a rename.
			boolean isNameChanged = (!this.lastDisplayName.toString().equals(this.displayNameEdit.getText().toString())) && (!Validator.isEmpty(this.displayNameEdit.getText().toString().trim()));

			boolean isGroupSubjectChanged = this.groupSubject != null;

			submitChanges(isNameChanged, isGroupSubjectChanged);
		}
		return false;
	}

	@Override
	protected void onPause() {
		OfflineManager.getInstance(this).onActivityEnd();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		OfflineManager.getInstance(this).onActivityStart();
		BackgroundExecutor.submitToPool(this.refreshRunnable);
		// Membership is re-checked on every resume, and a user who is no longer a member cannot
		// edit the name. This path never re-enables the field.
		this.memberJids = this.conference.getActiveMemberJids();

		boolean isExist = false;
		for (int i = 0; i < this.memberJids.size(); i++) {
			if (ChatService.getCurrentJid(this).equals(this.memberJids.get(i))) {
				isExist = true;
				break;
			}
		}

		if (isExist == false) {
			this.displayNameEdit.setClickable(false);
			this.displayNameEdit.setEnabled(false);
		}

		MemberTask memberTask = new MemberTask(this);
		memberTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[] { Integer.valueOf(0) });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (this.conferenceId != null) {
			outState.putString("CONFERENCEID", this.conferenceId);
		}

		if (currentJid != null) {
			outState.putString("JID", currentJid);
		}

		AppPreferences.initInstance(getApplicationContext()).setCurrentGroupName(this.displayNameEdit.getText().toString().trim());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Has the View-argument signature used by android:onClick handlers. It shows a type-2
	 * AppDialog asking to leave, and any error while building it is logged.
	 */
	public void uif_delete(View v) {
		AppLogger.logInfo(TAG, "delete this group");

		try {
			AppDialog dialog = new AppDialog(this.hostActivity, 2);

			dialog.setContentText("Leave Group?");
			dialog.setCancelListener(new MUCInfoDialogCallback(this));
			dialog.show();
		} catch (Exception e) {
			AppLogger.logError(TAG, "onClickItem:e:" + e);
		}
	}

	/**
	 * Acts only while add-photo is enabled, which updateMenuState ties to membership. The third
	 * argument is false when an image file already exists for currentJid and true otherwise.
	 */
	public void uif_edit(View v) {
		if (this.addPhotoView.isEnabled()) {
			boolean showDeleteOut = true;
			if (AvatarImageLoader.hasImageFile(currentJid)) {
				showDeleteOut = false;
			}

			ImageUtil.showPhotoDialogWithView(this.hostActivity, currentJid, showDeleteOut);
		}
	}
}
