/*
 * Full-screen pager over a conversation's media that lets the user page through items, save the
 * current one, delete it, and mark it viewed for self-destruct timing. onCreate reads the JID,
 * start index and file name from saved state or intent extras, then starts GalleryLoadTask, whose
 * results reach initAdapter. showItem is the single path for moving between items: it updates the
 * pager and the header, and it rebuilds the options menu. The header update, or a click on the
 * view, can call markMediaViewed, which schedules a SelfDestructMessage and tells the conversation
 * screen by local broadcast. A local receiver for the played-audio action stays registered from
 * onCreate to onDestroy.
 */
package com.rensario.encchat.ui.screen;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.adapters.GalleryPagerAdapter;
import com.rensario.encchat.adapters.OnItemClickListener;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.locale.LocaleUpdater;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.conversation.ConversationContentData;
import com.rensario.encchat.conversation.ConversationHolder;
import com.rensario.encchat.conversation.history.SelfDestructHelper;
import com.rensario.encchat.conversation.history.SelfDestructMessage;
import com.rensario.encchat.action.MediaSaver;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GalleryViewPagerActivity extends com.actionbarsherlock.app.SherlockFragmentActivity implements OnItemClickListener {
	ConversationHolder conversationStore;
	ViewPager         pager;

	GalleryPagerAdapter adapter;
	ProgressDialog      progressDialog;

	int currentIndex = 0;
	int itemCount    = 0;
	String jid;

	String                 systemFileName = null;
	ArrayList<MediaItem>   mediaItems     = null;
	ArrayList<String>      messageIds     = null;
	private ArrayList<Integer> sentMessageIds;

	private static AppPreferences sAppState;
	private static Locale         sLocale = null;
	private static String        sCurrentTitle;
	private LocaleUpdater        mMediaLoader;

	BroadcastReceiver mediaReceiver = new GalleryBroadcastReceiver(this);

	private TextView headerText;
	private TextView timestampText;
	private static final int MENU_SAVE = 1;

	@SuppressLint("NewApi")
	final void initAdapter(ArrayList<MediaItem> items, String systemFileName) {
		// The adapter is also the pager's page-change listener, so swipes reach it as well as
		// programmatic moves. itemCount must be set before showItem so the header count is right,
		// and the restored currentIndex is shown rather than item 0.
		adapter = new GalleryUpdateCallback(this, this, items, systemFileName);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(adapter);
		adapter.setClickListener(this);
		itemCount = items.size();
		showItem(currentIndex);
	}

	private void registerMediaReceiver() {
		LocalBroadcastHelper.getInstance().registerReceiver(this, mediaReceiver,
				SELFDESTRUCT_AUDIO_PLAYED_ACTION, null);
	}

	public static String SELFDESTRUCT_AUDIO_PLAYED_ACTION = "BRC_MEDIA_SELFDESTRUCT_AUDIO_PLAYED";

	@SuppressLint("NewApi")
	final void showItem(int pos) {
		// show item on particular view

		if (pager != null) {
			this.currentIndex = pos;
			pager.setCurrentItem(pos);
			updateHeader(pos);			
		}
		// This runs even when the pager is null, so onCreateOptionsMenu recomputes the save item
		// for whichever item is now current.
		invalidateOptionsMenu();
	}

	private void unregisterMediaReceiver() {
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, mediaReceiver);
	}

	final void updateHeader(int pos) {
		// The count uses currentIndex while the label uses pos; showItem assigns pos to
		// currentIndex first, so they agree there. Example: currentIndex 2 and itemCount 5 give "3
		// of 5".
		String position = "" + (currentIndex + 1) + " of " + itemCount;		
		headerText.setText(position);
		if (adapter != null) {
			String fmtLabel = adapter.getFormattedLabel(pos);
			timestampText.setText(fmtLabel);
			// Only images that already have a saved path are marked viewed on a page change;
			// onClick covers other saved media.
			if (messageIds != null && messageIds.size() > 0 && shouldMarkViewed()) {
				markMediaViewed(currentIndex);
			}
		}
	}

	/**
	 * True when the current item already has a saved path, whatever its media type; false when
	 * there is no current item.
	 */
	final boolean isReadable() {
		if (!hasCurrentItem() || currentIndex >= mediaItems.size()) {
			return false;
		} else {
			MediaItem item = mediaItems.get(currentIndex);
			MediaSaver saver = new MediaSaver(this, item);
			return saver.hasSavedPath();
		}
	}

	final boolean shouldMarkViewed() {
		if (!hasCurrentItem() || currentIndex >= mediaItems.size()) {
			return false;
		} else {
			MediaItem item = mediaItems.get(currentIndex);
			MediaSaver saver = new MediaSaver(this, item);
			return saver.hasSavedPath() && saver.isImage();
		}
	}
	
	private void setupActionBar() {
		final com.actionbarsherlock.app.ActionBar actionbar = getSupportActionBar();
		// The first argument gives flag values and the second gives the mask of flags to change.
		// Since 8 and 16 share no bits, only bit 16 is touched and it is cleared, while bit 8 is
		// left as it was.
		getSupportActionBar().setDisplayOptions(8, 16);
		getSupportActionBar().setSubtitle(null);
		actionbar.setDisplayUseLogoEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();
		int resId = getSaveMenuTitle();
		// getSaveMenuTitle returns -1 when there is nothing to save, so in that case the menu
		// stays empty.
		if (resId > 0) {
			// 6: always shown as action, with text
			(menu.add(0, MENU_SAVE, 1, resId)).setShowAsAction(6);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private boolean hasCurrentItem() {
		return mediaItems != null && currentIndex < mediaItems.size();
	}

	/**
	 * Returns -1 when there is no current item, when it already has a saved path, or when it is
	 * neither an image nor a video. Otherwise it returns the string resource for the matching save
	 * title.
	 */
	private int getSaveMenuTitle() {
		if (!hasCurrentItem()) {
			return -1;
		} else {
			MediaItem item = mediaItems.get(currentIndex);
			MediaSaver saver = new MediaSaver(this, item);
			if (saver.hasSavedPath()) {
				return -1;
			} else {
				if (saver.isImage()) {
					return R.string.chat_save_image;
				} else if(saver.isVideo()) {
					return R.string.chat_save_video;
				}
			}
		}
		return -1;
	}

	private void saveCurrentMedia() {
		if (hasCurrentItem()) {
			MediaItem item = mediaItems.get(currentIndex);
			MediaSaver saver = new MediaSaver(this, item);
			saver.saveMedia();
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case MENU_SAVE:
				saveCurrentMedia();
				break;
		}
		// Both handled cases still return false.
		return false;
	}

	/**
	 * Any failure, such as a null list or an index past the end, yields an empty string, so
	 * onSaveInstanceState never stores null for FILENAME_SYS.
	 */
	private String getCurrentFileName() {
		try {
			String fileName = mediaItems.get(currentIndex).fileName;
			if (fileName != null) {
				return fileName;
			}
		} catch(Exception e) {
		}
		return "";
	}

	public void showNoMediaLeft() {
		if (Validator.isActivityAlive(this)) {
			StatusDialogBuilder adb = new StatusDialogBuilder(100, this);
			adb.setMessage(R.string.notify_no_media_left);
			adb.setPositiveButton(R.string.ok, new GalleryResultListener(this));
			progressDialog.setCancelable(false);
			adb.show();
		}
	}
	
	/**
	 * position indexes messageIds and must be below its size; callers pass currentIndex, so
	 * messageIds is expected to line up with the pager items. sentMessageIds holds conversation
	 * indexes, not message ids, and stops the same message from being scheduled twice while this
	 * activity lives. Messages that are not found, or whose status is one of the three listed
	 * values, are skipped.
	 */
	public void markMediaViewed(int position) {
		String msgId = this.messageIds.get(position);
		ConversationContentData foundData = conversationStore.getMessageById(msgId);
		if(foundData != null) {
			if(this.sentMessageIds.contains(conversationStore.indexOfMsgId(msgId))) {
				return;
			}
		} else 
			return;
		if("00".equals(foundData.status) || "-2".equals(foundData.status) || "-1".equals(foundData.status)) {
			return;
		}
		sentMessageIds.add(conversationStore.indexOfMsgId(msgId));
		// A stored time without "#" is replaced by DbFacade.updateExpireTime, so the value sent on
		// always comes from that call or already contains "#".
		if(!foundData.getMessage().selfDestructTime.contains("#")) {
			foundData.getMessage().selfDestructTime = DbFacade.updateExpireTime(this, foundData.msgId);
		}
		String time = foundData.getMessage().selfDestructTime;
		SelfDestructMessage msg = new SelfDestructMessage();			
		msg.setPosition(String.valueOf(conversationStore.indexOfMsgId(msgId)));
		msg.setMsgId(msgId);
		msg.setMucName(foundData.getContactName());
		msg.setMucColor(String.valueOf(foundData.getMucStatus()));
		msg.setSenderJid(foundData.senderJid);
		msg.setMediaRefId(foundData.getDisplayName());
		msg.setFromMe(foundData.fromMeValue);
		// A fixed locale keeps the timestamp format independent of the device locale. The
		// scheduled time becomes the expire time, then "#", then the current time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", TimeStampFormatter.LOCALE_US);
		String now = df.format(new Date());
		msg.setTime(time + "#" + now);
		SelfDestructHelper.schedule(msg);		
		Bundle data = new Bundle();
		data.putString("MSG_ID", msgId);
		data.putString("TIMESTAMP", time);			
		// The conversation screen receives the message id and the expire time without the appended
		// viewing time.
		LocalBroadcastHelper.getInstance().sendBroadcast(this, ConversationActivity_v3.selfDestructReadAction, data);			
	}
	
	@Override
	public void onClick(View view) {
                if (messageIds != null && messageIds.size() > 0) {
                    if (isReadable()) {
                        markMediaViewed(currentIndex);
                    }
                }
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// It runs before setContentView, and the lists are created before anything can read them.
		AppUtils.enableSecureWindow(this);
		mMediaLoader = new LocaleUpdater(this.getApplicationContext());
		setContentView(R.layout.activity_gallery_view_pager);
		setupActionBar();

		messageIds = new ArrayList<String>();
		sentMessageIds = new ArrayList<Integer>();
		
		pager = (ViewPager)findViewById(R.id.pager_galary);

		/**
		 * check if there is a saved state. If there is, we restore the state, otherwise we use
		 * values from the Intent extras
		 */
		headerText = (TextView) findViewById(R.id.headerTV);
		timestampText = (TextView) findViewById(R.id.timestampTV);
		Bundle b;
		// Saved state wins over intent extras, so after recreation the index and file name written
		// by onSaveInstanceState are used.
		if (savedInstanceState == null) {
			b = this.getIntent().getExtras();
		} else {
			b = savedInstanceState;
		}
		progressDialog = new ProgressDialog(this);

		// update class members from either saved state or intent extras
		jid             = b.getString("JID");
		currentIndex    = b.getInt("currentIndex", 0);
		systemFileName  = b.getString("FILENAME_SYS");

		// Loading is handed to a task; initAdapter runs once items exist, and until then showItem
		// has no pager items to move to.
		new GalleryLoadTask(this, this, jid).execute(new Integer[]{0});

		//register receiver
		registerMediaReceiver();
	}

	@Override
	protected void onDestroy() {

		//unregister receiver
		unregisterMediaReceiver();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// apply runs before the superclass call on both pause and resume. The OfflineManager end
		// and start calls are paired across the two methods.
		mMediaLoader.apply();
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();
	}

	@Override
	protected void onResume() {
		mMediaLoader.apply();
        super.onResume();
        OfflineManager.getInstance(this).onActivityStart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/*
		 * just update these members, which might have changed !!
		 */

		outState.putString("JID", jid);
		outState.putInt("currentIndex", currentIndex);
		outState.putString("FILENAME_SYS", getCurrentFileName());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Only shows a yes/no confirmation. The listeners passed to the dialog handle the delete and
	 * the dismissal.
	 */
	public void uif_delete(View v) {
		StatusDialogBuilder adb = new StatusDialogBuilder(101, this);
		adb.setMessage(R.string.confirm_delete_file);
		adb.setPositiveButton(R.string.yes, new GalleryDeleteConfirmListener(this));
		adb.setNegativeButton(R.string.no, new GalleryDismissListener(this));
		adb.show();
	}

	public void uif_scrollLeft(View v) {
		AppLogger.logInfo("GalleryViewPagerActivity", "uif_scrollLeft:" + v);

		// Moves are clamped to the range. For example, with itemCount 4 and currentIndex 3,
		// scrolling right does nothing.
		if (currentIndex > 0) {
			showItem(currentIndex - 1);
		}
	}

	public void uif_scrollRight(View v) {
		AppLogger.logInfo("GalleryViewPagerActivity", "uif_scrollRight:" + v);
		if (currentIndex < (itemCount - 1)) {
			showItem(currentIndex + 1);
		}
	}
}
