/*
 * Runs one chat screen, either one-to-one or group, for the JID in the launching intent's extras.
 * onCreate resolves the contact or group conversation, wires the action bar, list, input bar and
 * sticker popup, and then starts a MessageLoadTask for the newest messages. onResume registers the
 * local broadcast receivers and model listeners, and onPause removes them, so updates reach the
 * screen only while it is in the foreground. Text, contact cards and locations go out through
 * MessageSendThread. Media transfers are requested from the bound BindHelper as JSON strings
 * tagged with numeric request codes. Receiver and listener classes reach private methods through
 * the static bridge methods, and the static currentJid, imageCache and imageHelper fields are
 * shared by every instance.
 */
package com.rensario.encchat.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.util.LruCache;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.appconus.hieuvo.timesync.TimeSync;
import com.encchat.analytics.AnalyticsTracker;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ColorPalette;
import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.ec.encchat.util.file.FileCleaner;
import com.rensario.ec.encchat.util.img.ImageLoadCallback;
import com.rensario.ec.encchat.util.img.ImageReceiveHelper;
import com.rensario.ec.encchat.util.img.ImageSelectorUtil;
import com.rensario.ec.encchat.util.img.ImageUtil;
import com.rensario.ec.encchat.util.img.ImgSendToFriendHelper;
import com.rensario.enc.sip.CallManager;
import com.rensario.enc.sip.ForegroundService;
import com.rensario.enc.sip.OutGoingCallActivity;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppMediaPlayer;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppSettings;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ShareContact;
import com.rensario.encchat.app.CustomEditText;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.PlaybackCallback;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.app.locale.LocaleUpdater;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.conversation.history.SelfDestructHelper;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.emoji.ContactNameFormatter;
import com.rensario.encchat.action.MediaSaver;
import com.rensario.encchat.model2.MediaItem;
import com.rensario.encchat.chat.AudioProcessor;
import com.rensario.encchat.chat.CaptureVideo;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.MucProcessor;
import com.rensario.encchat.chat.VideoProcessor;
import com.rensario.encchat.bind.BindHelper;
import com.rensario.encchat.bind.StatusListener;
import com.rensario.encchat.notification.NotificationProcessor;
import com.rensario.encchat.profile.ProfileHome;
import com.rensario.encchat.codec.ChannelType;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.queue.ReadMessageProcessor;
import com.rensario.encchat.smslogic.SmsEnableObject;
import com.rensario.encchat.smslogic.SmsHelper;
import com.rensario.encchat.events.ChatEventListener;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ConversationUpdate;
import com.rensario.encchat.model.update.GroupUpdate;
import com.rensario.encchat.model.update.UpdateEvent;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.ui.customui.NonSwipeableViewPager;
import com.rensario.encchat.ui.emoji.EmojiDialogFragment;
import com.rensario.encchat.ui.emoji.StringCallback;
import com.rensario.encchat.ui.emoji.TimerAppliedListener;
import com.rensario.encchat.ui.emoji.TimerDialog;
import com.rensario.encchat.ui.pro.ConversationTime;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.ui.pro.TopPopGrid;
import com.rensario.encchat.ui.screen.GalleryViewPagerActivity;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.encchat.ui.screen.MUCInfoScreen;
import com.rensario.encchat.ui.screen.ProfileViewMedia;
import com.rensario.encchat.ui.screen.SingleSelection;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import enc.dallas.edition.AppEdition;
import enc.dallas.edition.EditionType;
import enc.dallas.edition.UpgradeDialog;

import app.chat.GroupConversation;
import app.chat.GroupMember;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Serves four callback roles. ChatEventListener brings contact, group and conversation updates.
 * PlaybackCallback is for the shared audio player. StringCallback brings text from the emoji box.
 * TimerAppliedListener is for the self-destruct timer dialog.
 */
@SuppressLint("NewApi")
public class ConversationActivity_v3 extends SherlockFragmentActivity implements ChatEventListener, PlaybackCallback, StringCallback, TimerAppliedListener {

	public static final String TAG = "ConversationActivity_v3";
	
	/**
	 * Action that audioRequestReceiver is registered for in registerReceivers.
	 */
	public static final String AUDIO_REQUEST_FILTER = "AUDIO_REQUEST_FILTER";
	/**
	 * Action that refreshReceiver is registered for in registerReceivers.
	 */
	public static final String XMPP_REFRESH_LIST_ACTION = "BRC_XMPP_REFRESH_LISTCONVERSATION";
	public static final String MSG_ID_KEY = "MSG_ID";
	public static final String DATA_KEY = "DATA";

	/**
	 * Media modes kept in pendingMediaMode. isFileSizeAllowed and showFileTooLarge treat
	 * MEDIA_PHOTO and MEDIA_GALLERY as photos with the 5 MB limit, and every other mode with the
	 * 10 MB limit.
	 */
	static final int MEDIA_PHOTO = 1;
	static final int MEDIA_GALLERY = 2;
	static final int MEDIA_VIDEO = 3;
	static final int MEDIA_AUDIO = 4;
	/**
	 * Options menu ids matched in onOptionsItemSelected. TIMER_MENU_ID has the same value 4 as
	 * MEDIA_AUDIO, but the two are compared in different places, so they do not clash.
	 */
	private static final int TIMER_MENU_ID = 4;
	private static final int GALLERY_MENU_ID = 5;

	/**
	 * Action that readReceiptReceiver listens on.
	 */
	public static String selfDestructReadAction = "BRC_MEDIA_SELFDESTRUCT_READ";

	/**
	 * Static, so every instance of this screen shares it. initBitmapCache replaces it on each
	 * onCreate, and getCachedImage, cacheImage and evictCachedImage read and write it.
	 */
	static LruCache<String, Bitmap> imageCache;
	/**
	 * Replaced by initImageHelper on each onCreate. Image resends in sendMediaMessage take their
	 * request id from it.
	 */
	static ImgSendToFriendHelper imageHelper;

	/**
	 * JID of the chat in the foreground. onResume sets it and onPause clears it, so it is null
	 * while no conversation is showing.
	 */
	public static String currentJid = null;
	public static int pendingRequestCode = -1;
	public static int pendingMode = -1;
	public static int thumbnailSize = 100;
	/**
	 * Computed once, when the class loads. Every instance therefore registers and removes its
	 * upload listener under the same tag.
	 */
	public static String blockTag = "CA_BL_" + System.currentTimeMillis();
	/**
	 * sendMediaAction resets it to false, and it is passed to every adapter addMessage call in
	 * this class.
	 */
	static boolean mediaSendRetry = false;
	
	/**
	 * Sender for media requests. sendMessage takes an id, a numeric request code and a JSON
	 * string. It is closed in onDestroy.
	 */
	BindHelper messageSender;
	/**
	 * Holds the self-destruct timer, the apply-to-all flag, the read-status value and text shared
	 * from another app.
	 */
	AppPreferences chatPrefs;
	private ChatContext emoticonHelper;
	ContactNameFormatter contactNameFormatter;
	/**
	 * openContactInfo reads CONTACT_TYPE from it. While it is null, tapping the title of a
	 * one-to-one chat opens nothing.
	 */
	HashMap<String, String> contactInfo;

	ListView messageList;
	CustomEditText messageInput;
	ConversationAdapter messageAdapter;

	private ImageView wallpaperView;

	ImageView voiceButton;
	TextView sendButton;
	RelativeLayout emoticonFooter;
	TextView subtitleView;
	private RelativeLayout notificationBar;
	TextView recordingNotice;

	private TextView connectingView;
	private TextView noConnectionView;
	/**
	 * Set only for one-to-one chats, by refreshChatInfo. sendFile reads its address.
	 */
	SmsEnableObject smsHelper;
	private LocaleUpdater sessionManager;
	private AnalyticsTracker analytics;
	/**
	 * Path of a captured video. isFileSizeAllowed uses it for request code 512, and shareTempFile
	 * deletes that file.
	 */
	private String videoPath;

	PopupWindow stickerPopup;
	/**
	 * Height used for the emoticon footer and for the sticker popup when the popup is built.
	 * setFooterHeight ignores values of 100 or less.
	 */
	private int footerHeight;
	private RelativeLayout rootLayout;
	private View stickerPanel;

	/**
	 * Null for groups. For one-to-one chats refreshChatInfo sets it, and the blocked checks read
	 * it.
	 */
	Contact contact;

	View topPopupView;

	AppMediaPlayer audioPlayer;

	/**
	 * Read-receipt queue. startChatSession runs it, and sendOutgoing adds to it.
	 */
	private ReadMessageProcessor callHelper;

	/**
	 * Input bar. It is made INVISIBLE for groups whose active members do not include the
	 * activation value.
	 */
	View editBar;
	TextView titleView;

	boolean isKsChat = false;
	/**
	 * List scroll state, saved before audio is played or the image gallery opens.
	 */
	Parcelable listState = null;
	/**
	 * Title text. It holds the group title or, for one-to-one chats, the contact number or
	 * internal id.
	 */
	String groupName = "";
	String chatJid = null;
	boolean isGroup = false;
	long lastTimestamp = 0L;
	private final long refreshDelay = 2000L;

	GroupConversation groupChat = null;
	/**
	 * Request codes matched in onActivityResult. The two info screens lead to refreshChatInfo, and
	 * forwardRequest leads to the forward send.
	 */
	private final int mucInfoRequest = 505;
	private final int profileRequest = 600;
	private final int forwardRequest = 123;

	/**
	 * Row whose audio is playing. onPause and onPlaybackStopped stop it.
	 */
	ConversationContentData playingMessage = null;
	/**
	 * Recreated for each playback by startPlaybackProgress. stopPlaying removes the progress
	 * callback from it.
	 */
	public Handler progressHandler = null;
	int progressTick = 0;
	/**
	 * Built while the activity is constructed on the main thread, so the typing runnable posted to
	 * it runs there.
	 */
	Handler uiHandler = new Handler();

	boolean isLoading = false;
	private boolean isBusy = false;
	int unreadCount = 0;
	boolean isVisibleFlag = false;
	boolean isNoEncrypt = false;
	boolean isSmsMode = false;
	Context context = this;
	boolean needsScroll = false;
	/**
	 * Set to false by onTimerApplied when a timer applies to one message only.
	 * sendSelfDestructMessage then clears the timer after a single send and sets this back to
	 * true.
	 */
	boolean isCheckAll = true;

	/**
	 * Each receiver holds this activity and calls back into it. registerReceivers registers eight
	 * of them, onResume registers connectionReceiver on its own, and unregisterReceivers removes
	 * all nine.
	 */
	BroadcastReceiver connectionReceiver = new StateReceiver(this);
	BroadcastReceiver audioRecordReceiver = new SdMessageReceiver(this);
	BroadcastReceiver refreshReceiver = new UiActionReceiver(this);
	private BroadcastReceiver readReceiptReceiver = new MessageTimestampReceiver(this);

	private View.OnClickListener sendClickListener = new ActionClickListener(this);
	private View.OnClickListener voiceClickListener = new CallButtonClickListener(this);
	private Runnable typingRunnable = new TypingIndicatorRunnable(this);
	int retryCount = 0;
	private ImageLoadCallback imageListener = new ImageProcessHandler(this);
	private int pendingMediaMode = -1;

	/**
	 * Four slots. onCreateOptionsMenu fills the first three and leaves the last null.
	 */
	MenuItem[] menuItems = new MenuItem[4];

	TextWatcher textWatcher = new InputTextWatcher(this);
	BroadcastReceiver presenceReceiver = new StatusRefreshReceiver(this);
	StatusListener uploadListener = new BindListener(this);

	/**
	 * Stays -1 until onCreateOptionsMenu sets it to 1, and onOptionsItemSelected compares against
	 * it.
	 */
	int callMenuId = -1;
	int locationMenuId = -1;
	int contactMenuId = -1;
	/**
	 * Request ids computed lazily from chatJid by the getters below. A value of -1 means not yet
	 * computed.
	 */
	int audioMessageId = -1;
	int fileMessageId = -1;
	int imageMessageId = -1;
	int progressCounter = 0;

	private Runnable playbackProgressRunnable = new AudioProgressUpdater(this);
	/**
	 * Decrypted copy of an encrypted voice note. stopPlaying deletes it.
	 */
	File tempFile = null;
	/**
	 * Row whose playback last started. startAudioPlayback stops it before playing another row, and
	 * onVideoClick stops it before a video.
	 */
	ConversationContentData lastAudioMessage = null;
	BroadcastReceiver messageReceiver = new ConversationBroadcastReceiver(this);
	Runnable stopTypingRunnable = new PresenceCheckTask(this);
	BroadcastReceiver statusReceiver = new RefreshReceiver(this);
	BroadcastReceiver typingReceiver = new RefreshTypingReceiver(this);
	public BroadcastReceiver audioRequestReceiver = new AudioRequestReceiver(this);

	/**
	 * Called from onResume and from handleRefresh for each refresh broadcast, so read receipts are
	 * flushed whenever the chat is shown or updated.
	 */
	final void startChatSession() {
		// Queues the read receipts of the messages not yet marked read, before marking them.
		callHelper.run();
		DbFacade.markSenderMessagesRead(context, chatJid);
	}

	/**
	 * Asks the player to stop until it no longer reports playing. After 21 failed attempts it
	 * shows a toast and returns false, and startCall then places no call. With no player, or
	 * nothing playing, it returns true at once.
	 */
	private boolean stopAudioPlayback() {
		// wait for current playing in progress
		int count = 0;
		while (audioPlayer != null && audioPlayer.isPlaying()) {
			audioPlayer.stopPlayback();
			count++;
			if (count > 20) {
				Toast.makeText(this, R.string.media_player_error, Toast.LENGTH_SHORT).show();
				return false;
			}

		}
		return true;
	}

	/**
	 * The file name is VID_, then the current time in milliseconds, then .mp4, placed under the
	 * temp directory path.
	 */
	private void createVideoPath() {
		videoPath = DataAccessUtil.tempDir() + String.format("VID_%s%s", System.currentTimeMillis(), ".mp4");
	}

	/**
	 * Paired with unregisterReceivers in onPause. The actions come from ChatService,
	 * SelfDestructHelper and this class.
	 */
	private void registerReceivers() {
		LocalBroadcastHelper.getInstance().registerReceiver(this, statusReceiver, ChatService.XMPP_REFRESH_ACTION, null);
		LocalBroadcastHelper.getInstance().registerReceiver(this, typingReceiver, ChatService.COMPOSING_ACTION, null);
		LocalBroadcastHelper.getInstance().registerReceiver(this, refreshReceiver, XMPP_REFRESH_LIST_ACTION, null);
		LocalBroadcastHelper.getInstance().registerReceiver(this, presenceReceiver, ChatService.REFRESH_STATUS_ACTION, null);
		LocalBroadcastHelper.getInstance().registerReceiver(this, messageReceiver, ChatService.BIND_LISTENER_REFRESH_ACTION, null);
		LocalBroadcastHelper.getInstance().registerReceiver(this, readReceiptReceiver, selfDestructReadAction, null);
		LocalBroadcastHelper.getInstance().registerReceiver(this, audioRecordReceiver, SelfDestructHelper.ACTION_NAME, null);
		LocalBroadcastHelper.getInstance().registerReceiver(this, audioRequestReceiver, AUDIO_REQUEST_FILTER, null);
	}

	/**
	 * Also removes connectionReceiver, which onResume registers outside registerReceivers.
	 */
	private void unregisterReceivers() {
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, statusReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, typingReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, refreshReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, presenceReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, messageReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, readReceiptReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, audioRecordReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, audioRequestReceiver);
		LocalBroadcastHelper.getInstance().unregisterReceiver(this, connectionReceiver);
	}

	/**
	 * True when the contact database counts at least one file for this chat.
	 */
	private boolean hasMediaFiles() {
		ContactDatabase dh = ContactDatabase.getInstance(this);
		return dh.countFilesByJid(chatJid) > 0;
	}

	/**
	 * Shown only while the activity is alive. The unblock button is handled by BlockDialogListener
	 * and cancel by DialogDismissListener.
	 */
	private void showUnblockDialog() {
		if (Validator.isActivityAlive(ConversationActivity_v3.this)) {
			StatusDialogBuilder situ = new StatusDialogBuilder(101, this);
			situ.setMessage(getResources().getString(R.string.ok_text_ask_block));
			situ.setPositiveButton(R.string.unblock, new BlockDialogListener(this));
			situ.setNegativeButton(R.string.dialog_cancel, new DialogDismissListener(this));
			situ.show();
		}
	}

	/**
	 * Non-animated form of scrollToEnd, which selects one past the last row whatever flag it gets.
	 */
	final void scrollToBottom() {
		scrollToEnd(false);
	}

	/**
	 * Groups open MUCInfoScreen with the conference id and the chat JID. One-to-one chats open
	 * ProfileHome unless CONTACT_TYPE is 02 or 03; for those two types nothing opens. Both screens
	 * report back to onActivityResult, which re-reads the chat info.
	 */
	private void openContactInfo() {
		OfflineManager.setLongDelay();
		if (isGroup && groupChat != null) {
			Intent intent = new Intent(ConversationActivity_v3.this, MUCInfoScreen.class);
			Bundle bundle = new Bundle();
			bundle.putString("CONFERENCEID", groupChat.getGroupJid());
			bundle.putString("JID", chatJid);
			intent.putExtras(bundle);
			startActivityForResult(intent, mucInfoRequest);
		} else if (contactInfo != null) {
			// displayName holds the contact number and is passed under DISPLAY_NAME.
			String displayName = contact.getNumber();
			String s = contactInfo.get("CONTACT_TYPE");

			// A missing CONTACT_TYPE opens the profile, the same as any type other than 02 and 03.
			if (s != null) {
				if (!s.equals("02") && !s.equals("03")) {

					Intent intent = new Intent(context, ProfileHome.class);
					intent.putExtra("JID", chatJid);
					intent.putExtra("DISPLAY_NAME", displayName);
					startActivityForResult(intent, profileRequest);
				}
			} else {
				Intent intent = new Intent(context, ProfileHome.class);
				intent.putExtra("DISPLAY_NAME", displayName);
				intent.putExtra("JID", chatJid);
				startActivityForResult(intent, profileRequest);
			}
		}

	}

	/**
	 * CacheEvictTask runs on a new thread, so onDestroy does not wait for it.
	 */
	private static void startCacheEviction() {
		new Thread(new CacheEvictTask()).start();
	}

	/**
	 * Computed once per activity from chatJid and seed 401, then reused. sendImageInfo sends its
	 * request 403 under this id.
	 */
	final int getAudioMessageId() {
		if (audioMessageId == -1) {
			audioMessageId = BindHelper.generateId(chatJid, 401);
		}
		return audioMessageId;
	}

	/**
	 * Seed 600. sendAudioInfo sends request 601 under this id, the same pair that sendMediaMessage
	 * builds directly when it resends audio.
	 */
	final int getFileMessageId() {
		if (fileMessageId == -1) {
			fileMessageId = BindHelper.generateId(chatJid, 600);
		}
		return fileMessageId;
	}

	/**
	 * Seed 502. sendVideoInfo sends request 503 under this id, the same pair used for resent video
	 * in sendMediaMessage.
	 */
	final int getImageMessageId() {
		if (imageMessageId == -1) {
			imageMessageId = BindHelper.generateId(chatJid, 502);
		}
		return imageMessageId;
	}

	/**
	 * Sends the typed text as a self-destruct message. Empty or whitespace-only input returns
	 * without sending. The Editable is turned into HTML, each emoticonMap key in that HTML is
	 * replaced by its value, and the result is parsed back to plain text. The replacement values
	 * therefore survive while the rest of the markup is dropped.
	 */
	final void sendSelfDestructMessage() {
		if (messageInput != null) {
			Editable t = messageInput.getText();
			if (t == null || t.toString().trim().length() == 0) {
				return;
			}
			String msgText = Html.toHtml(t);
			HashMap<String, String> hm = messageInput.emoticonMap;
			if (Validator.isNotBlank(msgText)) {
				if (hm.size() > 0) {
					for (Map.Entry<String, String> e : hm.entrySet()) {
						String key = e.getKey();
						msgText = msgText.replace(key, e.getValue());
					}
				}
				Spanned rev = Html.fromHtml(msgText);
				msgText = rev.toString();

				// Passed to MessageSendThread as its timestamp string.
				String timestamp = String.valueOf(System.currentTimeMillis());
				// Defaults the read status to "0" on first use. Only one-to-one messages carry it;
				// group payloads get null.
				if (chatPrefs.getReadStatus() == null) {
					chatPrefs.setReadStatus("0");
				}
				ChatMessage ah = new ChatMessage(false, msgText, isGroup ? null : chatPrefs.getReadStatus());
				// The encryption flag follows isNoEncrypt, and the send date carries the timer
				// currently set in the preferences.
				ah.isEncrypted = isNoEncrypt;
				ah.setSendDate(chatPrefs.getTimeSelfDestruct());
				try {
					// Round-trips the message through its own JSON. A JSONException is only
					// printed, and the send still goes ahead.
					ah.parseJson(ah.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// isLastMessageRecent tells the thread whether the last row already has today's
				// date.
				MessageSendThread thread = new MessageSendThread(this, timestamp, ah, isLastMessageRecent());
				thread.start();
				AppLogger.logDebug("ConversationActivity_v3", "Send SD msg isCheckAll: " + isCheckAll);
				// A one-message timer is used up by this send: the timer returns to 0 and
				// apply-to-all is switched back on.
				if (isCheckAll == false) {
					isCheckAll = true;
					chatPrefs.setTimeSelfDestruct("0");
					chatPrefs.setApplyAllSelfDestruct(true);
				}
			}
		}
	}

	/**
	 * Mode 2 loads older messages on the thread pool, the same as tapping a system row in
	 * onMessageClick.
	 */
	final void loadHistory() {
		MessageLoadTask lht = new MessageLoadTask(ConversationActivity_v3.this, chatJid);
		lht.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2/*load older messages*/);
	}

	// start tracking playback progress
	private void startPlaybackProgress() {
		// A new Handler for each playback, bound to the calling thread. The progress runnable is
		// posted with no delay.
		progressHandler = new Handler();
		progressCounter = 0;
		progressHandler.postDelayed(playbackProgressRunnable, 0);
	}

	/**
	 * Called from onResume for groups. The title becomes the group title formatted with the active
	 * member count through muc_name_format; for example, a title and 5 active members give one
	 * formatted string. The subtitle lists the member names.
	 */
	final void updateGroupHeader() {
		if (groupChat != null) {
			groupName = groupChat.getTitle();
			if (groupName != null) {
				int cMems = groupChat.getActiveMembers().size();
				groupName = String.format(getResources().getString(R.string.muc_name_format), groupName, cMems);

				titleView.setText(contactNameFormatter.format(groupName));
			}

			subtitleView.setText(contactNameFormatter.format(groupChat.getMemberNames()));

			// message input is only available to active members
			ArrayList<String> activeMembers = groupChat.getActiveMemberJids();
			// Shown when getActivationSecret's value is among the active member jids. Otherwise
			// the bar becomes INVISIBLE, which keeps its layout space.
			if (activeMembers.contains(com.rensario.encchat.settings.AppSettings.getActivationSecret())) {
				editBar.setVisibility(View.VISIBLE);
			} else {
				editBar.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Compares the last row's date with today's date from the synced clock. An empty adapter gives
	 * false. A null adapter, a row with no time, or any exception while comparing gives true. For
	 * example, a last row dated yesterday gives false, and sendMediaAction then adds a date
	 * separator before the new media row.
	 */
	private boolean isLastMessageRecent() {
		boolean isRecent = true;
		if (messageAdapter != null) {
			int count = messageAdapter.getCount();
			if (count == 0) {
				isRecent = false;
			} else {
				try {
					String str_now = TimeStampFormatter.getInstance().formatLongDate(TimeSync.getInstance().getCurrentTime());
					ConversationTime ct = messageAdapter.getMessage(count - 1).getMediaInfoAlt();
					if (ct != null) {
						isRecent = ct.isSameDate(str_now);
					}
				} catch (Exception ignore) {
				}
			}
		}
		return isRecent;
	}

	/**
	 * True unless the bar exists and is INVISIBLE or GONE. A null editBar counts as visible.
	 */
	final boolean isEditBarVisible() {
		return !(editBar != null && (editBar.getVisibility() == View.INVISIBLE || editBar.getVisibility() == View.GONE));
	}

	/**
	 * Deletes the captured video file at videoPath when one was set.
	 */
	private void shareTempFile() {
		if (Validator.isNotBlank(videoPath)) {
			File tV = new File(videoPath);
			DataAccessUtil.deleteMediaFile(ConversationActivity_v3.this, tV);
		}
	}

	private void showMediaNotFound() {
		Validator.showInfoDialog(ConversationActivity_v3.this, R.string.media_file_not_found);
	}

	/**
	 * True when the last adapter row is the last visible position and its child view ends within
	 * the list height. Any exception, such as the list having no children yet, gives false.
	 */
	final boolean isAtBottom() {
		try {
			return messageList.getLastVisiblePosition() == messageAdapter.getCount() - 1 &&
					messageList.getChildAt(messageList.getChildCount() - 1).getBottom() <= messageList.getHeight();
		} catch (Exception ignore) {

		}

		return false;
	}

	/**
	 * Index of the first row that is not from the user and has status 00, compared
	 * case-insensitively, or -1 when there is none.
	 */
	private int findFirstUnsentIndex() {
		int count = messageAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ConversationContentData ccd = messageAdapter.getMessage(i);
			if (ccd != null && !ccd.isFromMe() && "00".equalsIgnoreCase(ccd.status)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * With no such row, selects one past the end so the newest messages show.
	 */
	final void scrollToFirstUnsent() {
		if (findFirstUnsentIndex() == -1) {
			messageList.setSelection(messageAdapter.getCount());
		} else {
			messageList.setSelection(findFirstUnsentIndex());
		}
	}

	/**
	 * Runs only after playback has stopped. If the call foreground service is already running, the
	 * on-call dialog shows instead of a new outgoing call. The caller name is DISPLAY_NAME from
	 * the normalized contact record.
	 */
	private void startCall() {
		if (stopAudioPlayback()) {
			if (!CallManager.getInstance(this).isServiceRunning(ForegroundService.class, context)) {
				Intent intent = new Intent(context, OutGoingCallActivity.class);
				intent.putExtra("JID", chatJid);
				intent.putExtra("CheckCall", "OutGoingCall");
				intent.putExtra("NameCaller", (String) DbFacade.getContactByJidNormalized(context, chatJid).get("DISPLAY_NAME"));
				context.startActivity(intent);
			} else {
				CallManager.getInstance(this).showOnCallDialog(this);
			}
		}
	}

	/**
	 * reloadMessages uses hasLastSeenEntry to choose between the live status and a PresenceLoader
	 * lookup.
	 */
	private void refreshLastSeen() {
		reloadMessages(ChatService.hasLastSeenEntry(chatJid));
	}

	/**
	 * Length in bytes of the file the uri resolves to, or -1 when the uri is null or gives no
	 * path. File.length returns 0 for a missing file, which the size check then denies.
	 */
	private long getUriSize(Uri aUri) {
		if (aUri != null) {
			String fullPath = enc.dallas.kryptonemail.files.FileUtils.getPathFromUri(ConversationActivity_v3.this, aUri);
			if (fullPath != null && !fullPath.isEmpty()) {
				File fileMedia = new File(fullPath);
				return fileMedia.length();
			}
		}
		return -1;
	}

	/**
	 * A null key returns null without touching the cache.
	 */
	public static Bitmap getCachedImage(String key) {
		if (key != null) {
			return imageCache.get(key);
		}
		return null;
	}

	/**
	 * Only the four list or file transfer modes mark the row as failed. Other modes are only
	 * logged.
	 */
	private void onMediaSendFailed(int mode, String jobId, String REFID, String fileId) {
		AppLogger.logInfo("ConversationActivity_v3", "sendMediaActionFail:" + mode + ":" + jobId + ":" + REFID + ":" + fileId);
		switch (mode) {
			case ChatMessage.IMG_LIST_FILE_CODE:
			case ChatMessage.AUDIO_LIST_FILE_CODE:
			case ChatMessage.VIDEO_C_FILE_CODE:
			case ChatMessage.VIDEO_LIST_FILE_CODE:
				messageAdapter.updateFileFail(REFID, jobId, fileId, this);
				break;
			default:
				break;
		}
	}

	/**
	 * Type 10 resends audio, 20 video and 30 image, and each re-queues the transfer on the bound
	 * sender. The ShowDialogTask thread starts for every type, including unknown ones.
	 */
	final void sendMediaMessage(int mode, String REFID, String JID, String JOBID, int type, String filePath, String fileId) {
		switch (type) {
			case 10: {
				// Re-queues the audio file and reloads the row under the ref id that comes back.
				String refId = MessageSender.sendAudioNoWait(context, JID, REFID, filePath, fileId);
				messageAdapter.reloadMessage(refId, isGroup);

				try {
					// FILE_PATH is the stored audio path for REFID. Any exception in this block
					// skips the sender request, but the row reload above has already happened.
					String fullPath = AudioProcessor.getAudioFilePath(REFID);

					JSONObject reObj = new JSONObject();
					reObj.put("JID", JID);
					reObj.put("FILE_PATH", fullPath);
					String o = reObj.toString();

					if (messageSender != null) {
						// Request 601 under the seed-600 id, as sendAudioInfo uses.
						messageSender.sendMessage(BindHelper.generateId(chatJid, 600), 601, o);
					}
				} catch (Exception ignore) {
				}
				break;
			}
			case 20: {
				String refId = MessageSender.retrySendPending(context, JID, REFID, filePath, fileId);
				messageAdapter.reloadMessage(refId, isGroup);

				try {
					String fullPath = VideoProcessor.absoluteVideoPath(REFID);
					JSONObject reObj = new JSONObject();
					reObj.put("JID", JID);
					reObj.put("FILE_PATH", fullPath);
					// FILEID is the label of REFID's server file record.
					reObj.put("FILEID", DbFacade.getServerFile(context, REFID).label);

					String o = reObj.toString();

					if (messageSender != null) {
						// Request 503 under the seed-502 id, as sendVideoInfo uses.
						messageSender.sendMessage(BindHelper.generateId(chatJid, 502), 503, o);
					}
				} catch (Exception ignore) {
				}
				break;
			}
			case 30: {
				String refId = MessageSender.retryImageError(context, JID, REFID, filePath, fileId);
				messageAdapter.reloadMessage(refId, isGroup);

				// An image resend carries REFID, JID and mode 20, and goes as request 401 under
				// the image helper's id.
				JSONObject reObj = new JSONObject();
				try {
					reObj.put("REFID", REFID);
					reObj.put("JID", JID);
					reObj.put("mode", 20);
				} catch (JSONException ignore) {

				}
				String o = reObj.toString();
				messageSender.sendMessage(imageHelper.getBhId(), 401, o);
				break;
			}
			default:
				break;
		}
		ShowDialogTask dialogTask = new ShowDialogTask(this);
		Thread t = new Thread(dialogTask);
		t.start();
	}

	/**
	 * Only IMG_LIST_CODE, AUDIO_LIST_CODE and VIDEO_C_CODE are handled. Any other mode maps to -1
	 * and nothing happens, and type is used only for that test. A retry adds no row. A first send
	 * adds the media row, preceded by a date separator when the last row is not from today.
	 */
	final void sendMediaAction(int mode, String REFID, boolean isRetry, String JID, String JOBID, String extra, int count, boolean isXmppConnected) {
		AppLogger.logInfo("ConversationActivity_v3", "sendMediaAction:isRetry:" + isRetry);
		int type;
		switch (mode) {
			case ChatMessage.IMG_LIST_CODE:
				type = 6;
				break;
			case ChatMessage.AUDIO_LIST_CODE:
				type = 3;
				break;
			case ChatMessage.VIDEO_C_CODE:
				type = 5;
				break;
			default:
				type = -1;
		}
		if (type != -1) {
			mediaSendRetry = false;
			ChatMessage ah = ChatMessage.createAudio(mode, REFID, JOBID, extra, isXmppConnected);
			if (!isRetry) {
				if (isLastMessageRecent()) {
					// addMessage returns true when the row goes in, and only then is the list
					// refreshed and scrolled on the UI thread.
					if (messageAdapter.addMessage(JID, ah, true, JID, mediaSendRetry, count)) {
						runOnUiSafely(this, messageAdapter, new ShowDialogRetryTask(this));
					}
				} else {
					// a date separator comes before the first message of the day
					ChatMessage separator = ChatMessage.createAudioRef(0, "", extra);
					// The separator has to go in and be shown before the media row. If the adapter
					// refuses it, the media row is not added either.
					if (messageAdapter.addMessage("", separator, false, mediaSendRetry)) {
						messageAdapter.notifyOnUiThread(ConversationActivity_v3.this);

						if (messageAdapter.addMessage(JID, ah, true, JID, mediaSendRetry, count)) {
							runOnUiSafely(this, messageAdapter, new RefreshAndShowTask(this));
						}
					}
				}
			}
		}
	}

	private void showNoConnection(Activity act) {
		Validator.showInfoDialog(act, R.string.no_connection_message);
	}


	/**
	 * Does nothing when the activity, the adapter or the list is null. NotifyThenScrollTask gets
	 * the adapter and the follow-up task.
	 */
	private void runOnUiSafely(Activity act, ConversationAdapter adapter, Runnable task) {
		if (act != null && adapter != null && messageList != null) {
			act.runOnUiThread(new NotifyThenScrollTask(this, adapter, task));
		}
	}

	/**
	 * Bundles without a COMPOSING key are ignored. Typing from this chat's JID shows the indicator
	 * after 100 ms on the UI handler. COMPOSING false from any JID runs the stop runnable on a new
	 * thread.
	 */
	private void handleComposing(Bundle intent) {

		String jid = intent.getString("JID");

		if (intent.containsKey("COMPOSING")) {
			if (intent.getBoolean("COMPOSING")) {
				if (jid.equalsIgnoreCase(chatJid)) {
					uiHandler.postDelayed(typingRunnable, 100);
				}
			} else {
				// paused
				new Thread(stopTypingRunnable).start();
			}
		}
	}

	/**
	 * Sent only when a last-seen entry exists for the chat. Empty input sends gone and any text
	 * sends composing. The address is chatJid followed by HOLDER_VALUE_E.
	 */
	private void sendChatState(Editable text) {
		// send ChatState, MUC has no ChatState
		if (ChatService.hasLastSeenEntry(chatJid) && !isGroup) {
			Message message = new Message(chatJid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
			if (text.length() == 0) {
				message.addExtension(new ChatStateExtension(ChatState.gone));
			} else {
				message.addExtension(new ChatStateExtension(ChatState.composing));
			}
			ChatService.sendCompose(getApplicationContext(), message);
		}
	}

	/**
	 * Adds KeyboardLayoutListener for every global layout pass of the view. setupStickerPanel
	 * passes the root layout.
	 */
	private void addLayoutListener(View view) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, view));
	}

	/**
	 * Events for other chats, or arriving while chatJid is empty, are dropped. Deleting this
	 * conversation closes the screen.
	 */
	private void onMessageEvent(ConversationUpdate event) {
		if (Validator.isEmpty(chatJid) || !chatJid.equals(event.getJid())) {
			return;
		}
		switch (event.getType()) {
			case UPDATE_MESSAGE_STATUS:
				onMessageStatus(event);
				break;
			case DELETE_CONVERSATION:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Acts when the contact is this chat's partner or, in a group, one of the group's member keys.
	 * Events without a contact are ignored.
	 */
	private void onContactEvent(ContactUpdate event) {

		Contact p = event.getContact();
		if (p == null) return;

		String jid = p.getJid();
		if (chatJid.equals(jid)
				|| (groupChat != null && groupChat.getMembers().containsKey(jid))) {
			switch (event.getType()) {
				case UPDATE_NAME:
					onNameUpdated();
					break;
				case DELETE_FRIEND:
					onFriendDeleted();
					break;
				case APPROVE_FRIEND:
					onFriendApproved();
					break;
				case UPDATE_LAST_SEEN:
					if (!isGroup) refreshLastSeen();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Each listed group change refreshes the header through updateGroupName with the event's name.
	 * Events for other groups are ignored.
	 */
	private void onRoomEvent(GroupUpdate event) {
		if (!chatJid.equals(event.getGroupId())) return;

		switch (event.getType()) {
			case UPDATE_ROOM_NAME:
			case UPDATE_GROUP_PHOTO:
			case ADD_MEMBER:
			case KICK_MEMBER:
			case MEMBER_LEFT:
			case CHANGE_ADMIN:
				updateGroupName(event.getName());
				break;
			default:
				break;
		}
	}

	/**
	 * Only DISCONNECTED and OFFLINE show the no-connection bar. CONNECTING and ONLINE hide both
	 * bars, and connectingView is hidden for every handled state. Any other state leaves both
	 * views as they are.
	 */
	private void onConnectionState(ConnectionState state) {

		if (state == ConnectionState.DISCONNECTED || state == ConnectionState.OFFLINE) {
			connectingView.setVisibility(View.GONE);
			noConnectionView.setVisibility(View.VISIBLE);
		} else if (state == ConnectionState.CONNECTING) {
			connectingView.setVisibility(View.GONE);
			noConnectionView.setVisibility(View.GONE);
		} else if (state == ConnectionState.ONLINE) {
			connectingView.setVisibility(View.GONE);
			noConnectionView.setVisibility(View.GONE);
		}

	}

	/**
	 * Static bridges let receiver and listener classes reach private methods of a given instance.
	 * Each one forwards its arguments unchanged.
	 */
	static void onMediaSendFailedStatic(ConversationActivity_v3 activity, int mode, String jobId, String REFID, String fileId) {
		activity.onMediaSendFailed(mode, jobId, REFID, fileId);
	}

	static void handleRefreshStatic(ConversationActivity_v3 activity, Bundle bundle) {
		activity.handleRefresh(bundle);
	}

	static void sendChatStateStatic(ConversationActivity_v3 activity, Editable text) {
		activity.sendChatState(text);
	}

	static void onConnectionStateStatic(ConversationActivity_v3 activity, ConnectionState state) {
		activity.onConnectionState(state);
	}

	static void removeMessageStatic(ConversationActivity_v3 activity, ConversationContentData ccd) {
		activity.removeMessage(ccd);
	}

	static void updateUiStateStatic(ConversationActivity_v3 activity, LoadingScreen l) {
		activity.updateUiState(l);
	}

	static void openForwardSelectionStatic(ConversationActivity_v3 activity, String msg, String fileName, int mode, boolean isEncrypted) {
		activity.openForwardSelection(msg, fileName, mode, isEncrypted);
	}

	static void updateMessageTextStatic(ConversationActivity_v3 activity, String refId, String content, String idName, String idShield) {
		activity.updateMessageText(refId, content, idName, idShield);
	}

	static void showResendDialogStatic(ConversationActivity_v3 activity, String content, String fileId, String idShield, boolean isXmppConnected, ConversationContentData ccd) {
		activity.showResendDialog(content, fileId, idShield, isXmppConnected, ccd);
	}

	static void sendFileStatic(ConversationActivity_v3 activity, String fileId, String idShield, boolean isXmppConnected, ConversationContentData ccd) {
		activity.sendFile(fileId, idShield, isXmppConnected, ccd);
	}

	static void scrollToEndStatic(ConversationActivity_v3 activity, boolean animated) {
		activity.scrollToEnd(animated);
	}

	/**
	 * Dispatches by event class, with GroupUpdate checked first. Events of any other class are
	 * ignored. Events arrive only between onResume and onPause, while this screen is a listener of
	 * ContactManager and ConversationListManager.
	 */
	@Override
	public void onChatEvent(UpdateEvent event) {

		if (event instanceof GroupUpdate) {
			onRoomEvent((GroupUpdate) event);
		} else if (event instanceof ConversationUpdate) {
			onMessageEvent((ConversationUpdate) event);
		} else if (event instanceof ContactUpdate) {
			onContactEvent((ContactUpdate) event);
		}
	}

	/**
	 * Only when the adapter actually removes the row does it delete the files stored under
	 * mediaKey, the conversation files and the message record. A row that was not found leaves
	 * everything in place.
	 */
	private void removeMessage(ConversationContentData messageContent) {
		boolean deleted = messageAdapter.deleteMessage(messageContent.getMsgId());
		if (deleted) {
			// refresh GUI
			messageAdapter.notifyDataSetChanged();

			if (messageContent.mediaKey != null) {
				DbFacade.deleteFilesById(context, messageContent.mediaKey);
			}

			deleteTempFile(messageContent);
		}

	}

	/**
	 * Asks the sender to open a voice note. REFID is the row's display name and FILE_PATH its
	 * stored audio path, and the request goes as 601 under getFileMessageId. A JSONException drops
	 * the request without notice.
	 */
	private void sendAudioInfo(ConversationContentData item, String AESEncrypted) {
		JSONObject o = new JSONObject();
		try {
			o.put("JID", chatJid);
			o.put("REFID", item.getDisplayName());
			o.put("isNewMsg", false);
			o.put("ENC", item.getMessage().isEncrypted);
			o.put("FILEID", item.mediaKey);
			o.put("AESENCRYPTED", AESEncrypted);
			o.put("TIMER", item.getMessage().sendDate);
			o.put("FILE_PATH", AudioProcessor.getAudioFilePath(item.getDisplayName()));

			String s = o.toString();
			if (messageSender != null) {
				messageSender.sendMessage(getFileMessageId(), 601, s);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds a new adapter over the holder and attaches it. A null list or holder keeps the old
	 * adapter.
	 */
	private void bindMessages(ConversationHolder holder) {
		if (messageList != null && holder != null) {
			messageAdapter = new ConversationSenderCallback(this, this, holder,
					isGroup, chatJid, groupChat);
			messageList.setAdapter(messageAdapter);
		}
	}

	/**
	 * Posts the loading-screen update to the UI thread. A null screen does nothing.
	 */
	private void updateUiState(LoadingScreen l) {
		if (l != null) {
			runOnUiThread(new UpdateScreenRunnable(this, l));
		}
	}

	/**
	 * Writes straight into the static cache. LruCache rejects a null key or bitmap with an
	 * exception.
	 */
	public static void cacheImage(String fileId, Bitmap b) {
		imageCache.put(fileId, b);
	}

	/**
	 * Stops any earlier row, marks this row waiting and starts progress tracking before the player
	 * is prepared. If preparing or playing fails, it shows not_found and stops this row again,
	 * which also deletes any temp copy.
	 */
	private void startAudioPlayback(String _path, ConversationContentData ccd) {

		if (lastAudioMessage != null) {
			stopPlaying(lastAudioMessage);
		}

		AppLogger.logInfo("ConversationActivity_v3", "startPlaying path: " + _path);

		ccd.startWaiting();
		playingMessage = ccd;
		playingMessage.bytesDone = 0;
		startPlaybackProgress();
		audioPlayer = AppMediaPlayer.getInstance();

		String fileName = new File(_path).getName();
		if (ccd.getMessage().isEncrypted) {
			// encrypted audio is decrypted into a temp file before playback
			AesKey masterKey = new AesKey(new KeyManager(context).getMasterKey());
			FileCipher fileNatPair = new FileCipher(context, masterKey);
			// Decrypts from the audio folder into tempEnc under the same name. The player then
			// reads the file of that name in DataAccessUtil.tempDir, and tempFile records it for
			// deletion in stopPlaying.
			fileNatPair.initParts("EncChat Audio/",
					fileName,
					"tempEnc/",
					fileName);
			fileNatPair.processFile(CryptoDirection.Decrypt);
			_path = DataAccessUtil.tempDir() + fileName;
			tempFile = new File(_path);
		}

		AppLogger.logInfo("ConversationActivity_v3", "startPlaying _path: " + _path);

		try {
			audioPlayer.setDataSource(_path);
			audioPlayer.prepare();
			audioPlayer.play(ccd.msgId);

			// Recorded only once play has succeeded, so a failed start is not stopped again by the
			// next playback.
			lastAudioMessage = ccd;

			audioPlayer.setOnCompletionListener(new PlaybackCompletionListener(this, ccd));
		} catch (Exception e) {
			String not_found = getResources().getString(R.string.not_found);
			Toast.makeText(context, not_found, Toast.LENGTH_SHORT).show();
			stopPlaying(ccd);
			e.printStackTrace();

		}
	}

	/**
	 * Queues a read receipt for the message. Without a ReadMessageProcessor it does nothing.
	 */
	private void sendOutgoing(String jid, ChatMessage ah) {
		if (callHelper != null) {
			callHelper.enqueueRead(jid, ah);
		}
	}

	/**
	 * Opens the single-selection screen in mode 1 with the text, file name, media mode and
	 * encryption flag, and keeps this chat out of the choices. The chosen JID returns to
	 * onActivityResult under forwardRequest.
	 */
	private void openForwardSelection(String msg, String fileName, int mode, boolean isEncrypted) {
		Intent intent = new Intent(context, SingleSelection.class);
		Bundle bundle = new Bundle();
		bundle.putInt("mode", 1);
		bundle.putBoolean("FOWARD_MSG", true);
		bundle.putBoolean("isEncrypted", isEncrypted);
		bundle.putString("msg", msg);
		bundle.putString("FILE_NAME", fileName);
		bundle.putInt("MODE", mode);
		ArrayList<String> except = new ArrayList<>();
		except.add(chatJid);
		bundle.putStringArrayList("except", except);
		intent.putExtras(bundle);
		startActivityForResult(intent, forwardRequest);
	}

	/**
	 * Request 470 with id -1 carries the transfer key as REFID, plus the JID and the mode. isRetry
	 * and the row's REFID are only logged. A JSONException is logged and nothing is sent.
	 */
	private void sendMediaCancel(String key, String JID, int mode, boolean isRetry, String REFID) {
		AppLogger.logInfo("ConversationActivity_v3", "sendMediaActionCancel:" + key + ":" + JID + ":" + mode + ":" + isRetry + ":" + REFID);
		JSONObject o = new JSONObject();
		try {
			o.put("REFID", key);
			o.put("JID", JID);
			o.put("mode", mode);
			String s = o.toString();
			messageSender.sendMessage(-1, 470, s);
		} catch (JSONException e) {
			AppLogger.logError("ConversationActivity", "cancelSend:e:" + e);
		}
	}

	/**
	 * Resends through MessageSender.retryImageError and reloads the returned row. A null id, or no
	 * adapter, skips the reload.
	 */
	private void updateMessageText(String refId, String content, String idName, String idShield) {
		String messageId = MessageSender.retryImageError(context, content, refId, idName, idShield);
		if (messageId != null && messageAdapter != null) {
			messageAdapter.logReload(messageId);
		}
	}

	/**
	 * Confirmation before a resend, shown only while the activity is alive. OK hands the file id,
	 * shield id, connection flag and row to ResendClickListener.
	 */
	private void showResendDialog(String content, String fileId, String idShield, boolean isXmppConnected, ConversationContentData ccd) {
		if (Validator.isActivityAlive(ConversationActivity_v3.this)) {
			StatusDialogBuilder situ = new StatusDialogBuilder(101, ConversationActivity_v3.this);
			situ.setMessage(content);
			situ.setPositiveButton(R.string.ok, new ResendClickListener(this, fileId, idShield, isXmppConnected, ccd));
			situ.setNegativeButton(R.string.dialog_cancel, new CancelDialogListener(this));
			situ.show();
		}
	}

	/**
	 * Runs SendMessageThread with the SMS address from smsHelper and the row to send.
	 */
	private void sendFile(String fileId, String idShield, boolean isXmppConnected, ConversationContentData ccd) {
		SendMessageThread task = new SendMessageThread(ConversationActivity_v3.this, context, fileId, idShield, isXmppConnected, smsHelper.getAddress());
		task.setMessage(ccd);
		task.start();
	}

	/**
	 * Bridge that returns whether the network is connected.
	 */
	static boolean isLastSmsHelperEnabled(ConversationActivity_v3 conversationActivity_v3, Activity act) {
		return conversationActivity_v3.canAutoSend(act);
	}

	static boolean isBlockedContactStatic(ConversationActivity_v3 activity, String jid) {
		return activity.isBlockedContact(jid);
	}

	/**
	 * Finds the picked media. It uses the result uri, or the EXTRA_STREAM extra when the result
	 * has no uri. Without result data, request 610 uses ImageSelectorUtil.imageUri and request 512
	 * uses the captured video at sVideoPath. When no uri is found, it shows media-not-found and
	 * returns false.
	 */
	private boolean isFileSizeAllowed(String sVideoPath, Intent data, int mode, int requestCode) {
		Uri uri = null;
		if (data != null) {
			uri = data.getData();
			if (uri == null) {
				Bundle extras = data.getExtras();
				if (extras != null && !extras.isEmpty()) {
					uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
				}
			}
		} else if (requestCode == 610) {
			if (ImageSelectorUtil.imageUri != null) uri = ImageSelectorUtil.imageUri;
		} else if (requestCode == 512) {
			uri = Uri.fromFile(new File(sVideoPath));
		}
		if (uri != null) {
			// A 4 MB photo (4194304 bytes) fits the 5242880-byte limit. A 6 MB photo is denied
			// with the 5 MB warning, while a 6 MB video fits the 10485760-byte limit. A size of 0
			// or -1 is denied.
			long size = getUriSize(uri);
			// photos (camera or gallery) are limited to 5 MB, everything else to 10 MB
			ResponseState state = (mode == MEDIA_PHOTO || mode == MEDIA_GALLERY) ? (size > 0 && size <= 5242880L ? ResponseState.ACCEPTED : ResponseState.DENIED)
					: (size > 0 && size <= 10485760L ? ResponseState.ACCEPTED : ResponseState.DENIED);

			if (state == ResponseState.ACCEPTED) {
				return true;
			} else {
				showFileTooLarge(mode);
				return false;
			}
		} else {
			showMediaNotFound();
			return false;
		}

	}


	/**
	 * Gives false for a null or empty array or a null target. Otherwise it returns true on the
	 * first case-insensitive match.
	 */
	private boolean containsIgnoreCase(String[] arr, String targetValue) {
		if (arr != null && targetValue != null && arr.length != 0) {
			for (String s : arr) {
				if (targetValue.equalsIgnoreCase(s)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Groups ignore friend approval. For one-to-one chats the input controls return on the UI
	 * thread.
	 */
	private void onFriendApproved() {
		if (!isGroup) {
			runOnUiThread(new ShowControlsRunnable(this));
		}
	}

	/**
	 * Groups ignore friend deletion. For one-to-one chats the input controls are hidden on the
	 * main thread.
	 */
	private void onFriendDeleted() {
		if (!isGroup) {
			Validator.runOnMainThread(new HideControlsRunnable(this));
		}
	}

	private void onNameUpdated() {
		Validator.runOnMainThread(new TitleRefreshRunnable(this));
	}

	private void showConnected(Activity act) {
		Validator.showInfoDialog(act, R.string.has_connection_message);

	}

	/**
	 * Handles a refresh bundle. clear empties the list and finishes the screen.
	 * update_contact_info 2 re-reads the chat info. Any other bundle flushes read receipts and,
	 * for this chat's JID only, updates the MSG_ID row: an undelivered message is reloaded from
	 * storage, and a delivered one has its status mark updated.
	 */
	private void handleRefresh(Bundle bundle) {
		AppLogger.logInfo("ConversationActivity_v3", "handleRefresh bundle: " + bundle.toString());
		boolean isClearChat = bundle.getBoolean("clear", false);
		if (isClearChat) {
			// clear , just finish()
			messageAdapter.setMessages(new ConversationHolder());
			messageAdapter.notifyDataSetChanged();
			finish();
		}

		int updateStatus = bundle.getInt("update_contact_info", 0);
		if (updateStatus == 2) {
			refreshChatInfo();
		} else {

			String REFID = bundle.getString("MSG_ID");
			String jid = bundle.getString("JID");
			boolean isNewMsg = bundle.getBoolean("UPDATE_SENT", false);
			boolean isDelivered = bundle.getBoolean("UPDATE_DELIVERED", false);

			startChatSession();

			if (jid != null && jid.equals(chatJid)) {
				if (!isDelivered) {
					messageAdapter.loadMessage(REFID, isGroup);
					messageAdapter.notifyOnUiThread(this);
				} else {
					ConversationContentData ccd = messageAdapter.getMessageById(REFID);
					AppLogger.logDebug("ConversationActivity_v3", "ccd: " + ccd);

					// A delivery update for a row that is playing stops its playback.
					if (ccd != null && ccd.isWaiting())
						stopPlaying(ccd);
					if (messageList != null) {
						boolean addStatus = true;
						// When the last row is not from today, a date separator built from the
						// row's send date goes in first. If the row is unknown, or the separator
						// is refused, no status changes.
						if (!isLastMessageRecent()) {
							if (ccd != null && ccd.getMessage() != null) {
								ChatMessage ah = ChatMessage.createAudioRef(0, "", ccd.getMessage().sendDate);
								addStatus = messageAdapter.addMessage("", ah, false, mediaSendRetry);
							} else {
								addStatus = false;
							}
						}
						if (addStatus) {

							// Walks the list for MSG_ID and stops at the first match. UPDATE_SENT
							// sets 01, otherwise the delivered flag sets 02. The method returns
							// right after the list is notified.
							int count = messageAdapter.getCount();
							for (int i = 0; i < count; i++) {
								ConversationContentData c = (ConversationContentData) messageList.getItemAtPosition(i);
								if (REFID.equals(c.msgId)) {
									if (isNewMsg) {
										//sent icon
										c.setStatus("01");
									} else if (isDelivered) {
										//delivered icon
										c.setStatus("02");
									}
									break;
								}
							}
							messageAdapter.notifyOnUiThread(ConversationActivity_v3.this);
							return;
						}
					} else if (REFID != null) {
						// Reached only when messageList is null. An incoming row with status code
						// 0 that is not yet received is marked delivered, and a read receipt is
						// queued when its readDate is 1.
						if (ccd != null && ccd.getStatusCode() == 0 && !ccd.isFromMe() && !ccd.isReceived() && ccd.getMessage() != null) {
							if (ccd.getMessage().readDate.equals("1"))
								sendOutgoing(ccd.getMsgId(), ccd.getMessage());
							DbFacade.markMessageDelivered(this, REFID);
						}
						messageAdapter.notifyOnUiThread(this);
					}
				}
			}
		}
	}


	private void onMessageStatus(ConversationUpdate event) {
		Validator.runOnMainThread(new MessageStatusRunnable(this, event));
	}

	static void setFooterHeightStatic(ConversationActivity_v3 activity, int height) {
		activity.setFooterHeight(height);
	}

	static void showConnectedStatic(ConversationActivity_v3 activity, Activity act) {
		activity.showConnected(act);
	}

	static void handleComposingStatic(ConversationActivity_v3 activity, Bundle bundle) {
		activity.handleComposing(bundle);
	}

	static void openMessageStatic(ConversationActivity_v3 activity, ConversationContentData ccd) {
		activity.openMessage(ccd);
	}

	static void markAsReadStatic(ConversationActivity_v3 activity, String jid) {
		activity.markAsRead(jid);
	}

	/**
	 * A blocked contact gets the unblock dialog instead. Otherwise the media type and key are read
	 * from the row's extra JSON, the key is stored on the row, and the matching open request goes
	 * to the sender. Type -1 stores the key and sends nothing.
	 */
	private void openMessage(ConversationContentData ccd) {
		if (!isBlockedContact(ccd.getRealJid())) {
			int mode = getMediaType(ccd);
			String AESEncrypted = getEncryptKey(ccd);
			messageAdapter.updateMessageData(ccd.msgId, AESEncrypted, this);
			switch (mode) {
				case 1://MEDIA_PHOTO
					sendImageInfo(ccd, AESEncrypted);
					break;
				case 2://MEDIA_VIDEO
					sendVideoInfo(ccd, AESEncrypted);
					break;
				case 3://MEDIA_AUDIO
					sendAudioInfo(ccd, AESEncrypted);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Starts like sendAudioInfo, but REFID is then overwritten with the file record's system file
	 * name, and FILE_PATH and STATUS are added. With no file record for mediaKey, nothing is sent.
	 * Uses getImageMessageId with request 503.
	 */
	private void sendVideoInfo(ConversationContentData ccd, String AESEncrypted) {
		JSONObject o = new JSONObject();
		try {
			o.put("JID", chatJid);
			o.put("REFID", ccd.getDisplayName());
			o.put("isNewMsg", false);
			o.put("ENC", ccd.getMessage().isEncrypted);
			o.put("FILEID", ccd.mediaKey);
			o.put("AESENCRYPTED", AESEncrypted);
			o.put("TIMER", ccd.getMessage().sendDate);

			MediaItem mp = DbFacade.getFileById(context, ccd.mediaKey);
			if (mp != null) {
				o.put("FILE_PATH", mp.filePath);
				o.put("REFID", mp.systemFileName);
				o.put("STATUS", mp.status);
				String s = o.toString();
				if (messageSender != null) {
					messageSender.sendMessage(getImageMessageId(), 503, s);
				}
			}
		} catch (JSONException e) {

		}
	}

	/**
	 * The key field of the row's extra JSON, or null when the JSON or the field is missing.
	 */
	private String getEncryptKey(ConversationContentData ccd) {
		JSONObject jsonObject = parseExtra(ccd);
		if (jsonObject != null) {
			try {
				return jsonObject.getString("key");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	static void showNoConnectionStatic(ConversationActivity_v3 activity, Activity act) {
		activity.showNoConnection(act);
	}

	static void evictCachedImageStatic(ConversationActivity_v3 activity, String refId) {
		activity.evictCachedImage(refId);
	}

	static void reloadMessagesStatic(ConversationActivity_v3 activity, boolean isBrowser) {
		activity.reloadMessages(isBrowser);
	}

	/**
	 * Request 403 under getAudioMessageId. Unlike audio and video, it carries no file path.
	 */
	private void sendImageInfo(ConversationContentData ccd, String AESEncrypted) {
		JSONObject o = new JSONObject();
		try {
			o.put("JID", chatJid);
			o.put("REFID", ccd.getDisplayName());
			o.put("isNewMsg", false);
			o.put("FILEID", ccd.mediaKey);
			o.put("AESENCRYPTED", AESEncrypted);
			o.put("TIMER", ccd.getMessage().sendDate);
			o.put("ENC", ccd.getMessage().isEncrypted);
			String s = o.toString();
			if (messageSender != null) {
				messageSender.sendMessage(getAudioMessageId(), 403, s);
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Only in groups, passes the JID to DeletedMessageStore.markDeleted. One-to-one chats do
	 * nothing.
	 */
	private void markAsRead(String jid) {
		if (isGroup) {
			DeletedMessageStore.getInstance(getApplicationContext()).markDeleted(jid);
		}
	}

	private boolean canAutoSend(Activity activity) {
		return Validator.isNetworkConnected(activity);
	}

	private MediaItem getMessageRecord(String filename) {
		return DbFacade.getFileById(ConversationActivity_v3.this, filename);
	}

	/**
	 * Parses the row's data string when it is set, and otherwise uses the message's own JSON. A
	 * parse error gives null.
	 */
	private JSONObject parseExtra(ConversationContentData ccd) {
		JSONObject jsonObject;
		try {
			jsonObject = ccd.data != null ? new JSONObject(ccd.data) : ccd.getMessage().toJson();
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * mode is the picker code: onMediaTypeSelected passes 701 for the camera and 702 for the
	 * gallery. A blocked contact gets the unblock dialog and no picker.
	 */
	final void showMediaPicker(int mode) {
		if (contact == null || !contact.isBlocked()) {
			OfflineManager.setLongDelay();
			ImageUtil.launchPicker(ConversationActivity_v3.this, mode);
		} else {
			showUnblockDialog();
		}
	}

	/**
	 * Maps the mt prefix: img gives 1, vid gives 2 and aud gives 3. Anything else, a missing mt or
	 * no JSON gives -1. These codes differ from the class constants, where MEDIA_VIDEO is 3 and
	 * MEDIA_AUDIO is 4.
	 */
	private int getMediaType(ConversationContentData ccd) {
		int mode = -1;
		JSONObject jsonObject = parseExtra(ccd);
		try {
			if (jsonObject != null) {
				String mediaType = jsonObject.getString("mt");
				if (mediaType.startsWith("img")) {
					mode = 1/*MEDIA_PHOTO*/;
				} else if (mediaType.startsWith("vid")) {
					mode = 2/*MEDIA_VIDEO*/;
				} else if (mediaType.startsWith("aud")) {
					mode = 3/*MEDIA_AUDIO*/;
				}
			}
		} catch (JSONException e) {

		}
		return mode;
	}

	/**
	 * Prefixes the media word for the three plain type codes. Any other code shows only the
	 * file-deleted text.
	 */
	private void showDeletedNotice(int mode) {

		StringBuilder msg = new StringBuilder();
		switch (mode) {
			case ChatMessage.IMG_CODE:
				msg.append(getResources().getString(R.string.ok_text_image)).append(" ");
				break;
			case ChatMessage.AUDIO_CODE:
				msg.append(getResources().getString(R.string.ok_text_audio)).append(" ");
				break;
			case ChatMessage.VIDEO_CODE:
				msg.append(getResources().getString(R.string.ok_text_video)).append(" ");
				break;
			default:
				break;
		}
		Validator.showInfoDialog(ConversationActivity_v3.this, msg + getApplicationContext().getString(R.string.chat_text_file_has_been_deleted));
	}

	static void onMessageClickStatic(ConversationActivity_v3 conversationActivity_v3, ConversationContentData ccd) {
		conversationActivity_v3.onMessageClick(ccd);
	}

	private void evictCachedImage(String refId) {
		imageCache.remove(refId);
	}

	/**
	 * Shows the live status when isBrowser is true and XMPP is connected. Otherwise PresenceLoader
	 * fetches the status into the subtitle on the thread pool.
	 */
	private void reloadMessages(boolean isBrowser) {
		if (isBrowser && ChatService.isXmppConnected(getApplicationContext())) {
			refreshStatusOnUi();
		} else {
			PresenceLoader bld = new PresenceLoader(ConversationActivity_v3.this, chatJid, subtitleView);
			bld.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}

	}

	/**
	 * Heights of 100 px or less are ignored. Only the footer's layout changes; the popup keeps the
	 * height it was built with.
	 */
	private void setFooterHeight(int height) {
		if (height > 100) {
			footerHeight = height;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight);
			emoticonFooter.setLayoutParams(params);
		}
	}

	/**
	 * Rows where isOutgoing is true are handled by type. A retryable row of the user's own gets
	 * the resend and delete options, the list codes cancel their transfer, and SIP_LOCAL_CODE
	 * starts a call. System rows load older history. A null row, or any other row, does nothing.
	 */
	private void onMessageClick(ConversationContentData ccd) {
		if (ccd == null) return;
		if (ccd.isOutgoing()) {
			if (ccd.isFromMe() && ccd.isRetryable()) {
				showMessageOptions(ccd);
			} else {
				AppLogger.logInfo("ConversationActivity_v3", "onItemClick mode: " + ccd.getMessageType());
				switch (ccd.getMessageType()) {
					case ChatMessage.IMG_CODE:
					case ChatMessage.BROADCAST_IMG_CODE:
					case ChatMessage.DDL_IMG_CODE:
					case ChatMessage.IMG_LIST_FILE_CODE:
						onImageClick(ccd);
						break;
					case ChatMessage.AUDIO_CODE:
					case ChatMessage.BROADCAST_AUDIO_CODE:
						onAudioClick(ccd);
						break;
					case ChatMessage.VIDEO_CODE:
					case ChatMessage.BROADCAST_VIDEO_CODE:
						onVideoClick(ccd);
						break;
					case ChatMessage.IMG_LIST_CODE:
					case ChatMessage.AUDIO_LIST_CODE:
					case ChatMessage.VIDEO_C_CODE:
					case ChatMessage.VIDEO_LIST_CODE:
						sendMediaCancel(ccd.getDisplayName(), chatJid, ccd.getMessageType(), ccd.isFromMe(), ccd.getMsgId());
						break;
					case ChatMessage.SIP_LOCAL_CODE:
						onCallClick();
						break;
					default:
						break;
				}
			}
		} else if (ccd.isSystem()) {
			MessageLoadTask lht = new MessageLoadTask(ConversationActivity_v3.this, chatJid);
			lht.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2/*load older messages*/);
		}

	}
	

	/**
	 * Selecting index count, one past the last row, brings the end of the list into view. The
	 * animated flag is not read.
	 */
	private void scrollToEnd(boolean animated) {
		int count = messageAdapter.getCount();
		messageList.setSelection(count);
	}

	/**
	 * The answer comes from this chat's contact, not from the JID argument, and a blocked contact
	 * also brings up the unblock dialog. Groups have no contact and so give false.
	 */
	private boolean isBlockedContact(String JID) {
		if (contact == null || !contact.isBlocked()) {
			return false;
		} else {
			showUnblockDialog();
			return true;
		}
	}

	/**
	 * Picks the 5 MB warning for photo modes and the 10 MB warning for all others, matching the
	 * limits in isFileSizeAllowed.
	 */
	private void showFileTooLarge(int mode) {
		Validator.showWarningDialog(this, mode == MEDIA_PHOTO || mode == MEDIA_GALLERY ? R.string.chat_exceed_5MB : R.string.chat_exceed_10MB);
	}

	/**
	 * showDeletedNotice takes message type codes, not getMediaType's codes.
	 */
	private void showMessageOptions(ConversationContentData ccd) {
		// Deleted rows show which kind of media was removed. Other rows offer resend and delete,
		// handled by DeleteDialogClickListener.
		if (DeletedMessageStore.getInstance(context).isDeleted(ccd.getMsgId())) {
			int type = getMediaType(ccd);
			switch (type) {
				case 1://MEDIA_PHOTO
					showDeletedNotice(ChatMessage.IMG_CODE);
					break;
				case 2://MEDIA_VIDEO
					showDeletedNotice(ChatMessage.VIDEO_CODE);
					break;
				case 3://MEDIA_AUDIO
					showDeletedNotice(ChatMessage.AUDIO_CODE);
					break;
				default:
					break;
			}
		} else {
			String[] items = {
					getResources().getString(R.string.ok_text_resend),
					getResources().getString(R.string.titledialog_btnDelete)
			};
			StatusDialogBuilder dialog = new StatusDialogBuilder(ConversationActivity_v3.this);
			dialog.setDismissible(true);
			dialog.setItems(items, new DeleteDialogClickListener(this, ccd));
			dialog.show();
		}
	}

	private void updateGroupName(String name) {
		Validator.runOnMainThread(new ReloadRunnable(this, name));
	}

	/**
	 * Deleted audio shows a notice, and retryable rows are downloaded again through
	 * forwardMediaFile. Otherwise a tap toggles playback, and incoming audio gets status 03 and is
	 * marked read when playback starts.
	 */
	private void onAudioClick(ConversationContentData ccd) {

		if (DeletedMessageStore.getInstance(context).isDeleted(ccd.getMsgId())) {
			showDeletedNotice(ChatMessage.AUDIO_CODE);
		} else {
			listState = messageList.onSaveInstanceState();
			if (ccd.isRetryable()) {
				forwardMediaFile(ccd);
			} else {
				// The file name is the text stored under mediaKey, falling back to the row's
				// display name.
				String result = DbFacade.getTextByKey(context, ccd.mediaKey);
				String _path = AudioProcessor.getAudioFilePath(result == null ? ccd.getDisplayName() : result);

				if (!ccd.isWaiting()) {
					startAudioPlayback(_path, ccd);

					if (!ccd.isFromMe()) {
						ccd.status = "03";
						DbFacade.markMessageRead(context, ccd.msgId);
					}
				} else {
					stopPlaying(ccd);
				}

				// A TIMEREAD that parses as a number is only logged. A missing or bad value
				// reloads the send date from the stored delete time.
				HashMap map = DbFacade.getMessageDetails(context, ccd.msgId);
				try {
					AppLogger.logDebug("ConversationActivity_v3", "onClickAudioMsg timeRead: " + Long.parseLong((String) map.get("TIMEREAD")));
				} catch (Exception ignore) {
					ccd.getMessage().sendDate = DbFacade.getMessageDeleteTime(context, ccd.msgId);
				}
				int position = messageAdapter.indexOf(ccd);
				// For a pending self-destruct row the send date becomes -1# followed by the second
				// #-separated part of the stored delete time. For example, a stored a#b gives
				// -1#b.
				if (position >= 0 && messageAdapter.isSelfDestructPending(ccd)) {
					messageAdapter.logMessage(position);
					String YKeyInfo = DbFacade.getMessageDeleteTime(context, ccd.msgId);
					ccd.getMessage().sendDate = "-1#" + YKeyInfo.split("#")[1];
					messageAdapter.notifyOnUiThread(this);
				}
			}
		}
	}

	/**
	 * Paints the main frame with the chat background color.
	 */
	private void applyChatBackground() {
		int color = getResources().getColor(R.color.chat11Background);
		findViewById(R.id.mainFrame).setBackgroundColor(color);
	}

	/**
	 * Deleted video shows a notice, and retryable rows are downloaded again. Otherwise any audio
	 * is stopped, the worker thread and VideoDecryptTask start for the stored file name, and
	 * incoming video gets status 03 and is marked read. The delete time is then handled as for
	 * audio.
	 */
	private void onVideoClick(ConversationContentData ccd) {

		if (DeletedMessageStore.getInstance(context).isDeleted(ccd.getMsgId())) {
			showDeletedNotice(ChatMessage.VIDEO_CODE);
		} else if (ccd.isRetryable()) {
			forwardMediaFile(ccd);
		} else if (!isBusy) {
			stopPlaying(lastAudioMessage);
			new ConversationWorkerThread(ConversationActivity_v3.this).start();
			isBusy = true;
			ccd.read = true;
			String s = DbFacade.getTextByKey(context, ccd.mediaKey);
			String path = s == null ? ccd.getDisplayName() : s;

			new VideoDecryptTask(ConversationActivity_v3.this, path).execute(new Void[0]);

			if (!ccd.isFromMe()) {
				ccd.status = "03";
				DbFacade.markMessageRead(context, ccd.msgId);
			}

			isBusy = false;
			ccd.read = false;
			HashMap map = DbFacade.getMessageDetails(context, ccd.msgId);
			try {
				AppLogger.logDebug("ConversationActivity_v3", "onClickVideoMsg timeRead: " + Long.parseLong((String) map.get("TIMEREAD")));
			} catch (Exception ignore) {
				ccd.getMessage().sendDate = DbFacade.getMessageDeleteTime(context, ccd.msgId);
			}
			int position = messageAdapter.indexOf(ccd);
			if (position >= 0 && messageAdapter.isSelfDestructPending(ccd)) {
				messageAdapter.logMessage(position);
				String YKeyInfo = DbFacade.getMessageDeleteTime(context, ccd.msgId);
				ccd.getMessage().sendDate = "-1#" + YKeyInfo.split("#")[1];
				messageAdapter.notifyOnUiThread(this);
			}
		}
	}

	/**
	 * Empties the subtitle, then reloads the status the same way refreshLastSeen does.
	 */
	private void resetSubtitle() {
		subtitleView.setText("");
		reloadMessages(ChatService.hasLastSeenEntry(chatJid));
	}

	/**
	 * Deleted images show a notice, and retryable rows are downloaded again. Otherwise the gallery
	 * opens at this image with request code 1, and incoming images are marked read.
	 */
	private void onImageClick(ConversationContentData ccd) {

		if (DeletedMessageStore.getInstance(context).isDeleted(ccd.getMsgId())) {
			showDeletedNotice(ChatMessage.IMG_CODE);
		} else {
			listState = messageList.onSaveInstanceState();
			if (ccd.isRetryable()) {
				forwardMediaFile(ccd);
			} else {
				String ever = "";
				int position = 0;

				ArrayList<MediaItem> arrayList = DbFacade.getFilesByJid(context, chatJid);
				for (MediaItem mediaItem : arrayList) {
					if (mediaItem.fileId.equals(ccd.mediaKey)) {
						// The gallery is indexed in the reverse order of getFilesByJid. With 5
						// records and a match at list index 1, currentIndex is 5 - 1 - 1 = 3. With
						// no match the gallery opens at index 0 with an empty FILENAME_SYS.
						position = arrayList.size() - arrayList.indexOf(mediaItem) - 1;
						ever = mediaItem.systemFileName;
						break;
					}
				}

				Bundle data = new Bundle();
				data.putString("JID", chatJid);
				data.putString("FILENAME_SYS", ever);
				data.putInt("currentIndex", position);
				Intent intent = new Intent(context, GalleryViewPagerActivity.class);
				intent.putExtras(data);
				startActivityForResult(intent, 1);

				// As for audio, a missing read time reloads the send date from the delete time,
				// and here the list is also refreshed.
				HashMap map = DbFacade.getMessageDetails(context, ccd.msgId);
				try {
					AppLogger.logDebug("ConversationActivity_v3", "onClickImageMsg timeRead: " + Long.parseLong((String) map.get("TIMEREAD")));
				} catch (Exception ignore) {
					ccd.getMessage().sendDate = DbFacade.getMessageDeleteTime(context, ccd.msgId);
					messageAdapter.notifyOnUiThread(ConversationActivity_v3.this);
				}

				if (!ccd.isFromMe()) {
					DbFacade.markMessageRead(context, ccd.msgId);
				}

			}
		}
	}

	/**
	 * TRANSCRIPT_MODE_ALWAYS_SCROLL makes the list jump to the bottom on every data change.
	 */
	final void resetSubtitleListTranscript() {
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
	}

	/**
	 * Needs an XMPP connection, otherwise it shows the no-connection warning. The type maps to 40
	 * for images, 42 for audio, 41 for video and 0 otherwise. The row's retry flag is cleared and
	 * its media state updated before ImageReceiveHelper is started for the download.
	 */
	private void forwardMediaFile(ConversationContentData ccd) {
		if (ChatService.isXmppConnected(context)) {
			int mode;
			switch (ccd.getMessageType()) {
				case ChatMessage.IMG_CODE:
				case ChatMessage.BROADCAST_IMG_CODE:
				case ChatMessage.DDL_IMG_CODE:
				case ChatMessage.IMG_LIST_FILE_CODE:
					mode = 40;
					break;
				case ChatMessage.AUDIO_CODE:
				case ChatMessage.BROADCAST_AUDIO_CODE:
					mode = 42;
					break;
				case ChatMessage.VIDEO_CODE:
				case ChatMessage.BROADCAST_VIDEO_CODE:
					mode = 41;
					break;
				default:
					mode = 0;
					break;
			}

			ccd.setRetryable(false);
			ccd.updateMedia(0, 34, ccd.getMessage().refId, mode);
			String displayName = ccd.mediaKey;
			// Takes the part of mediaKey after its last underscore, for example abc_123 gives 123,
			// or the whole key when it has none.
			String localFileName = displayName.contains("_") ? displayName.substring(displayName.lastIndexOf("_") + 1) : displayName;

			new ImageReceiveHelper(context, ccd.getMessage(), chatJid, ccd.msgId, localFileName, ccd.getMessage().isEncrypted);

			// Keeps the list where it was while the row changes.
			restoreListPosition();
		} else {
			showNoConnectionToast();
		}
	}

	/**
	 * TRANSCRIPT_MODE_NORMAL scrolls to new rows only when the last row is already in view.
	 */
	final void enableAutoScroll() {
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	}

	/**
	 * TRANSCRIPT_MODE_DISABLED leaves the scroll position alone when data changes.
	 */
	final void disableAutoScroll() {
		messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

	}

	/**
	 * Only rows where isOutgoing is true, and whose type is not listed below, get a menu. When the
	 * tagged payload exists and the row is not deleted, the full MessageMenuBuilder menu shows.
	 * Otherwise the menu offers delete only.
	 */
	final void showDeleteMenu(ConversationContentData ccd) {
		if (ccd != null && ccd.isOutgoing()) {
			// these message types cannot be deleted
			switch (ccd.getMessageType()) {
				case ChatMessage.MUC_NEW_CHAT_CODE:
				case ChatMessage.MUC_NEW_JOIN_CODE:
				case ChatMessage.GROUP_ADD_CODE:
				case ChatMessage.GROUP_LEFT_CODE:
				case ChatMessage.GROUP_KICK_CODE:
				case ChatMessage.GROUP_CREATE_CODE:
				case ChatMessage.GROUP_NAME_CHANGED_CODE:
				case ChatMessage.GROUP_LOGO_CHANGED_CODE:
				case ChatMessage.GIFT_RECEIPT_CODE:
				case ChatMessage.RECEIPT_CODE:
				case ChatMessage.OFFICIAL_ACCOUNT_RCM_CODE:
					break;
				default: {
					AppLogger.logInfo("ConversationActivity_v3", "oriMsg:" + ccd.getMessage().jsonString);
					String dData = MessageSender.tagMessageType(ccd.getMessage().jsonString);
					StatusDialogBuilder dialog = new StatusDialogBuilder(context);
					dialog.setDismissible(true);
					if (dData != null && !DeletedMessageStore.getInstance(context).isDeleted(ccd.getMsgId())) {
						MediaItem mediaItem = getMessageRecord(ccd.mediaKey);
						MediaSaver mediaSaver = new MediaSaver(context, mediaItem);
						MessageMenuBuilder menuBuilder = new MessageMenuBuilder(ConversationActivity_v3.this, ccd, mediaSaver);
						ChatMessage ah = new ChatMessage(true, dData, null);
						dialog.setItems(menuBuilder.getItems(), new MessageOptionsClickListener(this, menuBuilder, mediaSaver, ah, dData, ccd));
					} else {
						dialog.setItems(new String[]{getResources().getString(R.string.ok_button_delete)}, new DeleteConfirmClickListener(this, ccd));
					}
					dialog.show();
				}
				break;
			}
		}

	}

	/**
	 * Captures the first visible index and its pixel offset now, then reapplies them on the UI
	 * thread. For example, index 12 at -30 px keeps row 12 scrolled up by the same 30 px.
	 */
	private void restoreListPosition() {
		int index = messageList.getFirstVisiblePosition();
		View child = messageList.getChildAt(0);
		int top = child != null ? child.getTop() : 0;
		runOnUiThread(new AdapterSelectionRunnable(this, index, top));
	}

	/**
	 * Deletes the row's files for this chat, then the message record keyed by the row's display
	 * name.
	 */
	final void deleteTempFile(ConversationContentData ccd) {
		FileCleaner helper = new FileCleaner(context, chatJid);
		helper.deleteConversationFiles(ccd);
		DbFacade.deleteMessageById(context, ccd.getDisplayName());
	}

	/**
	 * Applied at resume, because connection broadcasts sent while paused were not received. An
	 * IllegalStateException from the manager is only logged.
	 */
	private void refreshConnectionState() {
		try {
			onConnectionState(ConnectionManager.getInstance(context).getConnectionState());
		} catch (IllegalStateException ie) {
			AppLogger.logError("ConversationActivity_v3", ie.toString());
		}
	}

	/**
	 * Clears the row's waiting mark, stops the shared player and the progress updates, and
	 * refreshes the list. An exception there, for example from a null row, is logged, and the temp
	 * copy is still deleted afterwards.
	 */
	final void stopPlaying(ConversationContentData ccd) {
		try {
			ccd.stopWaiting();

			if (audioPlayer != null) audioPlayer.stopPlayback();
			if (progressHandler != null) progressHandler.removeCallbacks(playbackProgressRunnable);

			messageAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			AppLogger.logError("ConversationActivity_v3", "stopPlaying:e:" + e);
		}
		// remove the decrypted temp copy of the audio
		if (tempFile != null && tempFile.exists())
			tempFile.delete();
	}

	/**
	 * In groups, sets the row's type string from the sender's member level, or from
	 * ColorPalette.getColor of 0 when the sender is no longer a member, and binds rows not yet
	 * loaded to the group. One-to-one rows are returned unchanged.
	 */
	final ConversationContentData prepareMessage(ConversationContentData ccd) {

		if (isGroup) {
			GroupMember member = groupChat.getGroupMember(ccd.getRealJid());
			if (member == null) {
				// member no longer in the group
				ccd.setMsgType(String.valueOf(ColorPalette.getColor("0")));
			} else {
				ccd.setMsgType(String.valueOf(member.getLevel()));
			}
			if (!ccd.isLoaded()) {
				ccd.bindMessage(groupChat, this);
			}
		}

		return ccd;
	}

	/**
	 * Reloads chat state and closes the screen when the group or the contact no longer exists. For
	 * groups it only ever hides the input bar for non-members; showing it again is left to
	 * updateGroupHeader. For one-to-one chats it sets the title, the SMS mode and the subtitle.
	 */
	final void refreshChatInfo() {

		if (isGroup) {
			if (groupChat == null) {
				finish();
				return;
			}
			// isNoEncrypt comes from isArchived for groups and from isTrusted for contacts.
			isNoEncrypt = groupChat.isArchived();
			groupName = groupChat.getTitle();
			isSmsMode = false;

			// disable message input if not member
			ArrayList<GroupMember> activeMembers = groupChat.getActiveMembers();
			boolean contained = false;
			for (GroupMember memberItem : activeMembers) {
				if (com.rensario.encchat.settings.AppSettings.getActivationSecret().equals(
						memberItem.getJid())) {
					contained = true;
					break;
				}
			}
			if (!contained) {
				editBar.setVisibility(View.INVISIBLE);
			}
		} else {
			contact = ContactManager.getInstance().findById(chatJid);
			if (contact == null) {
				finish();
				return;
			}
			isNoEncrypt = contact.isTrusted();
			groupName = contact.getNumber();
			// A contact without a number is titled by its internal id.
			if (groupName == null) {
				groupName = contact.getInternalId();
			}

			// sms
			smsHelper = SmsHelper.getSmsEnableObject(context, contact);
			isSmsMode = smsHelper.isReady();

			titleView.setText(contactNameFormatter.format(groupName));
			resetSubtitle();
		}
		// The grey bar ("not encrypted") shows only when isNoEncrypt is false: messages go out unsealed.
		notificationBar.setVisibility(isNoEncrypt ? View.GONE : View.VISIBLE);
	}

	/**
	 * Loads chat data on a background thread, started once from onCreate.
	 */
	private void startContactSync() {
		Thread t = new Thread(new ChatDataLoadRunnable(this));
		t.start();
	}

	/**
	 * Footer height has to be set before the popup is built, because the popup takes footerHeight
	 * when it is constructed.
	 */
	private void setupStickerPanel() {
		setFooterHeight((int) getResources().getDimension(R.dimen.keyboard_height));
		setupEmoticonPopup();
		addLayoutListener(rootLayout);
	}

	/**
	 * The LITE edition gets the upgrade dialog and no call. A call starts only when checkCanCall
	 * returns false and the contact is not blocked.
	 */
	private void onCallClick() {
		if (!isEncryptDisabled()) {
			ContextRef ref = new ContextRef(ConversationActivity_v3.this);
			if (!CallManager.getInstance(ConversationActivity_v3.this).checkCanCall(ref, chatJid) && !isBlockedContact(chatJid)) {
				startCall();
			}
		}

	}

	/**
	 * True for the LITE edition, which also brings up the upgrade dialog.
	 */
	private boolean isEncryptDisabled() {
		boolean disable = AppEdition.getEdition() == EditionType.LITE;
		if (disable)
			UpgradeDialog.show(ConversationActivity_v3.this);
		return disable;
	}

	private void showNoConnectionToast() {
		Validator.showWarningDialog(ConversationActivity_v3.this, R.string.no_connection_message);
	}

	/**
	 * The sticker tab starts selected, with focus mark 1 shown and mark 2 hidden, and the tab
	 * listeners switch the pager and the marks. The popup is built not focusable, so the input
	 * field keeps focus while it shows.
	 */
	private void setupEmoticonPopup() {
		NonSwipeableViewPager pager = (NonSwipeableViewPager) stickerPanel.findViewById(R.id.pager);
		TextView sticker = (TextView) stickerPanel.findViewById(R.id.sticker);
		TextView emoticon = (TextView) stickerPanel.findViewById(R.id.emoticon);
		ImageView imageViewFocus1 = (ImageView) stickerPanel.findViewById(R.id.imageViewFocus1);
		ImageView imageViewFocus2 = (ImageView) stickerPanel.findViewById(R.id.imageViewFocus2);
		imageViewFocus1.setVisibility(View.VISIBLE);
		imageViewFocus2.setVisibility(View.GONE);
		sticker.setOnClickListener(new LeftTabClickListener(this, pager, imageViewFocus1, imageViewFocus2));
		emoticon.setOnClickListener(new RightTabClickListener(this, pager, imageViewFocus1, imageViewFocus2));

		stickerPopup = new PopupWindow(stickerPanel, RelativeLayout.LayoutParams.MATCH_PARENT, footerHeight, false);
		stickerPopup.setOnDismissListener(new PopupDismissListener(this));
	}

	private void refreshStatusOnUi() {
		runOnUiThread(new SetOnlineStatusRunnable(this));
	}

	/**
	 * Runs for the action bar's home button. It clears AppSettings' debug flag and current user
	 * before finishing.
	 */
	private void closeChat() {
		AppSettings.debugMode = false;
		AppSettings.currentUser = null;
		finish();
	}

	/**
	 * imageHelper is static, and each call replaces it with one configured for this activity's
	 * sender, receiver jid and listener.
	 */
	private void initImageHelper() {
		AppLogger.logInfo("ConversationActivity_v3", "initImgHelper:" + imageHelper + ":" + messageSender + ":" + chatJid + ":" + imageListener);
		imageHelper = new ImgSendToFriendHelper(this);
		imageHelper.setChatRequestSender(messageSender);
		imageHelper.setReceiverJid(chatJid);
		imageHelper.setListener(imageListener);
	}

	/**
	 * Kept across instances: AppConfig.BITMAP_CACHE is reused when already set. The size is in
	 * kilobytes; for example, a 64 MB heap gives 65536 / 8 = 8192.
	 */
	private static void initAvatarCache() {
		if (AppConfig.BITMAP_CACHE == null) {
			// Use 1/8th of the available memory for this memory cache.
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
			AppConfig.BITMAP_CACHE = new BitmapMemoryCache(cacheSize);
		}
	}

	/**
	 * Unlike the avatar cache, this one is rebuilt on every onCreate, which drops images cached by
	 * any earlier instance.
	 */
	private static void initBitmapCache() {
		imageCache = null;
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		imageCache = new BitmapLruCache(cacheSize);
	}

	/**
	 * The order matters. The JID is required first, then helpers and the sender are created, views
	 * are found and wired, and the caches and image helper are built before the adapter.
	 * refreshChatInfo runs once the views it writes exist, and the newest messages load last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.enableSecureWindow(this);
		setContentView(R.layout.activity_conversation);

		Bundle extras = getIntent().getExtras();
		chatJid = extras != null ? extras.getString("JID") : null;
		// Without a JID the screen closes before any view or listener is set up.
		if (Validator.isEmpty(chatJid)) {
			finish();
			return;
		}
		isGroup = MucHelper.isMucJid(chatJid);
		if (isGroup) {
			groupChat = (GroupConversation) ConversationListManager.getInstance().findConversationById(chatJid);
		}
		chatPrefs = AppPreferences.initInstance(getApplicationContext());
		emoticonHelper = new ChatContext(this);
		contactNameFormatter = new ContactNameFormatter(this);
		sessionManager = new LocaleUpdater(this);
		analytics = new AnalyticsTracker(this);
		callHelper = new ReadMessageProcessor(this, chatJid);
		audioPlayer = AppMediaPlayer.getInstance();
		messageSender = new BindHelper(this);
		// Registered under the shared blockTag and removed in onDestroy.
		messageSender.addListener(blockTag, uploadListener);

		View bar = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		titleView = (TextView) bar.findViewById(R.id.app_title);
		subtitleView = (TextView) bar.findViewById(R.id.app_subtitle);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(bar);
		// Tapping the custom action bar opens the group info or the contact profile.
		bar.setOnClickListener(v -> openContactInfo());

		rootLayout = (RelativeLayout) findViewById(R.id.mainHolderRL);
		wallpaperView = (ImageView) findViewById(R.id.imageViewWallpaper);
		messageList = (ListView) findViewById(R.id.list);
		messageList.setOnScrollListener(new ConversationScrollListener(this));
		notificationBar = (RelativeLayout) findViewById(R.id.notificationRL);
		recordingNotice = (TextView) findViewById(R.id.notification_recording);
		connectingView = (TextView) findViewById(R.id.connecting);
		noConnectionView = (TextView) findViewById(R.id.noconnection);
		topPopupView = findViewById(R.id.top_pop);
		topPopupView.setOnClickListener(new HideHintClickListener(this));
		// The attachment grid offers five items; a selection arrives in onMediaTypeSelected.
		new ScrollAwareSelectionListener(this, this, topPopupView, new int[]{TopPopGrid.TYPE_TAKE_PHOTO, TopPopGrid.TYPE_CHOOSE_PHOTO,
				TopPopGrid.TYPE_CONTACT_CARD, TopPopGrid.TYPE_SEND_AUDIO, TopPopGrid.TYPE_SHARE_LOCATION}, 3, TopPopGrid.STYLE_TOP_POP);
		editBar = findViewById(R.id.rel_edit);
		messageInput = (CustomEditText) findViewById(R.id.etText);
		messageInput.addTextChangedListener(textWatcher);
		messageInput.setOnTouchListener(new PopupDismissTouchListener(this));
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(sendClickListener);
		voiceButton = (ImageView) findViewById(R.id.btn_voice_recording);
		voiceButton.setOnClickListener(voiceClickListener);
		findViewById(R.id.btn_emotion).setOnClickListener(new EmoticonButtonListener(this));
		// Text shared from another app (kept by SplashScreen) goes into the input of the chat opened next.
		if (!chatPrefs.getTextShared().equals("")) {
			messageInput.setText(chatPrefs.getTextShared());
			chatPrefs.setTextShared("");
		}
		emoticonFooter = (RelativeLayout) findViewById(R.id.footer_for_emoticons);
		stickerPanel = getLayoutInflater().inflate(R.layout.bottom_sticker_emoji_view, null);

		initBitmapCache();
		initAvatarCache();
		// Needs messageSender and imageListener, both set before this point.
		initImageHelper();
		bindMessages(new ConversationHolder());
		setupStickerPanel();
		applyChatBackground();
		// Needs titleView, subtitleView, editBar and notificationBar, all found above.
		refreshChatInfo();
		startContactSync();
		// MODE_LATEST loads the newest messages, while loadHistory passes 2 for older ones.
		new MessageLoadTask(this, chatJid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, MessageLoadTask.MODE_LATEST);
	}

	/**
	 * Sets currentJid, registers every receiver and both model listeners, then applies the current
	 * connection state and flushes read receipts. Groups also refresh their header here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		currentJid = chatJid;
		OfflineManager.getInstance(this).onActivityStart();
		registerReceivers();
		LocalBroadcastHelper.getInstance().registerReceiver(this, connectionReceiver, ChatService.CONNECTIVITY_CHANGE_ACTION, null);
		ContactManager.getInstance().addListener(this);
		ConversationListManager.getInstance().addListener(this);
		refreshConnectionState();
		startChatSession();
		if (isGroup) {
			updateGroupHeader();
		}
	}

	/**
	 * Undoes onResume. Playing audio stops, the sticker popup is dismissed and currentJid is
	 * cleared before super.onPause.
	 */
	@Override
	protected void onPause() {
		unregisterReceivers();
		ContactManager.getInstance().removeListener(this);
		ConversationListManager.getInstance().removeListener(this);
		if (playingMessage != null) {
			stopPlaying(playingMessage);
		}
		if (stickerPopup != null && stickerPopup.isShowing()) {
			stickerPopup.dismiss();
		}
		currentJid = null;
		OfflineManager.getInstance(this).onActivityEnd();
		super.onPause();
	}

	/**
	 * Removes the upload listener and closes the sender, stops the adapter, and evicts the caches
	 * on another thread.
	 */
	@Override
	protected void onDestroy() {
		if (messageSender != null) {
			messageSender.removeListener(blockTag);
			messageSender.close();
		}
		if (messageAdapter != null) {
			messageAdapter.onStop();
		}
		startCacheEviction();
		super.onDestroy();
	}

	/**
	 * Results other than RESULT_OK are ignored. Any request code not matched below falls to the
	 * media branch, which checks the size first, using the pendingMediaMode set in
	 * onMediaTypeSelected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == mucInfoRequest || requestCode == profileRequest) {
			// the info screen may have saved the group's settings, or left the group
			if (requestCode == mucInfoRequest) {
				// Only the group info screen reloads the group conversation before
				// refreshChatInfo.
				groupChat = (GroupConversation) ConversationListManager.getInstance().findConversationById(chatJid);
			}
			refreshChatInfo();
		} else if (requestCode == ShareContact.REQUEST_PICK_CONTACT) {
			// the contact picker answers with the picked contact's name and numbers
			if (data.hasExtra("MOBILE_NUMS")) {
				// A result without MOBILE_NUMS sends nothing.
				sendItem(new ChatMessage(data.getStringExtra("DISPLAY_NAME"), data.getStringExtra("MOBILE_NUMS"), 0, null));
			}
		} else if (requestCode == forwardRequest) {
			// the forward selection answers with the chosen contact and the message it was given
			String jid = data.getStringExtra("JID");
			if (Validator.isNotEmpty(jid)) {
				// Forwarding sends the returned msg text to the chosen JID on a new thread, using
				// the returned encryption flag, which defaults to false. An empty JID sends
				// nothing.
				final MessageSender sender = new MessageSender(context, jid, data.getStringExtra("msg"));
				sender.setEncrypted(data.getBooleanExtra("isEncrypted", false));
				new Thread(new Runnable() {
					@Override
					public void run() {
						sender.send();
					}
				}).start();
			}
		} else if (isFileSizeAllowed(videoPath, data, pendingMediaMode, requestCode)) {
			LoadingScreen loading = new LoadingScreen(this);
			// UploadCallback takes the accepted media, with a loading screen.
			new UploadCallback(this, requestCode, loading).onActivityResult(this, requestCode, resultCode, data, chatJid);
		}
	}

	/**
	 * The call item uses show-as-action value 2, SHOW_AS_ACTION_ALWAYS, and is hidden in groups.
	 * menuItems[3] stays null.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		callMenuId = 1;
		menuItems[0] = menu.add(0, callMenuId, 0, R.string.ok_text_call);
		menuItems[0].setShowAsAction(2);
		menuItems[1] = menu.add(0, TIMER_MENU_ID, 1, R.string.Self_destruct);
		menuItems[2] = menu.add(0, GALLERY_MENU_ID, 2, R.string.ok_text_image);
		menuItems[0].setVisible(!isGroup);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every id is reported handled by returning true, unknown ones included. The timer item
		// opens TimerDialog with this screen as its listener, and the image item toggles the
		// attachment grid.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			closeChat();
		} else if (id == callMenuId) {
			onCallClick();
		} else if (id == TIMER_MENU_ID) {
			TimerDialog timer = new TimerDialog(this, chatJid);
			timer.setListener(this);
			timer.show(getSupportFragmentManager(), TimerDialog.TAG);
		} else if (id == GALLERY_MENU_ID) {
			topPopupView.setVisibility(topPopupView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
		return true;
	}

	/**
	 * An item of the attachment grid: photo from the camera or the gallery, a contact card, a
	 * voice note or the current location.
	 */
	final void onMediaTypeSelected(int type) {
		topPopupView.setVisibility(View.GONE);
		switch (type) {
			case TopPopGrid.TYPE_TAKE_PHOTO:
				// pendingMediaMode is kept for the size check in onActivityResult.
				pendingMediaMode = MEDIA_PHOTO;
				showMediaPicker(701);
				break;
			case TopPopGrid.TYPE_CHOOSE_PHOTO:
				pendingMediaMode = MEDIA_GALLERY;
				showMediaPicker(702);
				break;
			case TopPopGrid.TYPE_CONTACT_CARD:
				startActivityForResult(new Intent(context, ShareContact.class).putExtra("jid", chatJid), ShareContact.REQUEST_PICK_CONTACT);
				break;
			case TopPopGrid.TYPE_SEND_AUDIO:
				// Reuses the voice button's own click handling.
				voiceClickListener.onClick(voiceButton);
				break;
			case TopPopGrid.TYPE_SHARE_LOCATION: {
				LocationManager locations = (LocationManager) getSystemService(LOCATION_SERVICE);
				// Tries the last GPS fix first, then the network fix. With neither available,
				// nothing is sent.
				Location here = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (here == null) {
					here = locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (here != null) {
					// Latitude and longitude are sent as decimal strings, for example 48.85 and
					// 2.35.
					sendItem(new ChatMessage(new String[]{String.valueOf(here.getLatitude()), String.valueOf(here.getLongitude())}, null));
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Sends a built message (contact card, location) the way typed text is sent: a bubble first,
	 * then the message.
	 */
	private void sendItem(ChatMessage item) {
		// The encryption flag follows the chat, as in sendSelfDestructMessage, and the date check
		// decides about a separator.
		item.isEncrypted = isNoEncrypt;
		new MessageSendThread(this, String.valueOf(System.currentTimeMillis()), item, isLastMessageRecent()).start();
	}

	/**
	 * Player callback. It stops the row and forgets it, so a later onPause does not stop it again.
	 */
	@Override
	public void onPlaybackStopped() {
		if (playingMessage != null) {
			stopPlaying(playingMessage);
			playingMessage = null;
		}
	}

	@Override
	public void onResult(String result) {
		// the emoji box's close mark sends null
		if (result != null) messageInput.getText().insert(messageInput.getSelectionStart(), result);
	}

	/**
	 * timerItem is not stored here, only the apply-to-all choice. Passing false makes the next
	 * sendSelfDestructMessage reset the timer after one send.
	 */
	@Override
	public void onTimerApplied(String timerItem, boolean applyAll) {
		chatPrefs.setApplyAllSelfDestruct(applyAll);
		isCheckAll = applyAll;
	}

	public void onChatEventPlaceholderGuard() {
	}
}
