/*
 * Shows one stored email in an activity: the header fields, an HTML body in a WebView, attachment
 * rows with preview and save buttons, and an action bar menu that moves the message to Junk, back
 * to Inbox, or to Saved Emails. onCreate reads the message id from the intent, binds the views and
 * attaches listeners, then onResume loads the owner address, database, chat address and server
 * account before calling showMessage, which needs all of them. showMessage clears the view and
 * loads the message from the database. If the stored content is the error marker, it starts a
 * background loader; otherwise it starts a Timer that runs ContentPollTask every 3000 ms until
 * onPause cancels it. The package-private fields and methods are the state and hooks shared with
 * the listener, runnable and task classes that receive this activity.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drasarex.sdk.log.Logger;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.FileCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.CircleImageView;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.R;
import com.rensario.encchat.notification.NotificationProcessor;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.utils.ActivityLogger;
import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailServerHelper;
import enc.dallas.kryptonemail.account.MailTextUtils;
import enc.dallas.kryptonemail.files.FileUtils;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerConfig;
import enc.dallas.kryptonemail.model.ServerSettings;
import enc.dallas.kryptonemail.text.HtmlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Most fields are package-private so the helper listeners, runnables and tasks built with this
 * activity can read and change them.
 */
public class MessageDetailFragment extends BaseActivity {

	public static final String MIME_TYPE_HTML = "text/html";
	/**
	 * Looked up in onResume by the owner email. getRemoteMessage reads its client cert as the
	 * account email and its proxy port to choose between IMAP and POP3.
	 */
	private ServerConfig account;
	DatabaseHelper database;
	MessageHeader currentMessage;
	String ownerEmail;
	ArrayList<String> allMessageIds;
	String messageContent;
	private int messageId;
	CircleImageView profilePictureView;
	public com.actionbarsherlock.view.MenuItem[] menuItems;
	boolean flags[];
	String[] labels;
	private TextView subjectView;
	private TextView senderView;
	private TextView senderEmailView;
	private RelativeLayout deleteLayout;
	private RelativeLayout replyLayout;
	private RelativeLayout replyAllLayout;
	private RelativeLayout forwardLayout;
	private RelativeLayout previousLayout;
	private RelativeLayout nextLayout;
	WebView webView;
	ScrollView webViewScroll;
	TextView attachmentMessageView;
	private TextView toView;
	private TextView receivedDateView;
	ImageView sortUpView;
	ImageView sortDownView;
	RelativeLayout toTabLayout;
	RelativeLayout ccTabLayout;
	TextView messageTab;
	TextView attachmentsTab;
	RelativeLayout tabLayout;
	/**
	 * Set to -1 so the first showMessage call never matches and always loads. onPrepareOptionsMenu
	 * treats any value of 0 or less as no message.
	 */
	int currentId = -1;
	LinearLayout attachmentsContainer;
	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String TAG = MessageDetailFragment.class.getSimpleName();
	/**
	 * While false, isReadable returns true without checking the sender.
	 */
	Boolean readable = false;
	String senderAddress = "";
	public String chatAddress = "";
	boolean canRead = true;
	TextView toCcView;

	@SuppressLint("InflateParams")
	View createAttachmentView(final int i, final ServerSettings serverSettings,
			final MessageHeader messageContent) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.mail_item_received_attachment, null);

		ImageView iconImageView = (ImageView) v.findViewById(R.id.icon);
		TextView labelTextView = (TextView) v
				.findViewById(R.id.label);
		Button preview = (Button) v
				.findViewById(R.id.btnPreview);
		Button save = (Button) v
				.findViewById(R.id.btnSave);

		// The settings' host value serves as the attachment's path on disk, and its username as
		// the display name (see getAttachmentName).
		String base16DecodedAttachmentFileName = serverSettings.getHost();
		final File file = new File(base16DecodedAttachmentFileName);

		// The thumbnail comes from the decrypted copy when one exists, so it can show a real image
		// instead of a type icon.
		loadThumbnail(resolveAttachmentFile(file), iconImageView, this);

		labelTextView.setText(getAttachmentName(serverSettings));

		// The last argument picks the action: ACTION_VIEW for preview, ACTION_SAVE for save.
		preview.setOnClickListener(new AttachmentClickListener(this, serverSettings, i,
				iconImageView, messageContent, AttachmentClickListener.ACTION_VIEW));
		save.setOnClickListener(new AttachmentClickListener(this, serverSettings, i,
				iconImageView, messageContent, AttachmentClickListener.ACTION_SAVE));

		return v;
	}

	// Prefers the decrypted copy of an attachment when it exists on disk
	private File resolveAttachmentFile(final File attachment) {
		String decodedPath = FileUtils.getDecodedFileName(attachment);
		File decryptedFile = new File(FileUtils.getDecryptedPath(decodedPath));
		if (decryptedFile.exists()) {
			return decryptedFile;
		}
		return attachment;
	}

	/**
	 * Returns only the bare address, so "Ann <ann@host>" gives "ann@host". An empty or unparseable
	 * sender gives null, which the callers must handle.
	 */
	String getSenderAddress(final MessageHeader message) {
		String sender = message.getSender();
		String senderAddress = null;
		if (!sender.isEmpty()) {
			try {
				senderAddress = new InternetAddress(sender).getAddress();
			} catch (AddressException e) {
				e.printStackTrace();
			}
		}
		return senderAddress;
	}

	/**
	 * Returns null unless a key can be taken from the stored content field. It also needs a
	 * non-empty sender that either equals value, ignoring case, or whose contact JID passes
	 * DbFacade.hasEmptyRequest.
	 * Only then is the cipher result returned.
	 */
	String decryptBody(final String value, final MessageHeader message,
			final String senderAddress) {
		String decryptedForSender = null;
		// FileCipher takes an array of inputs, so the single value is wrapped in a one-element
		// array.
		String attachments[] = new String[1];
		attachments[0] = value;
		// The key source is the message's stored content field, the same field showMessage reads
		// as the body.
		String newKey = MailTextUtils.extractBody(message.getToAddress());
		if (newKey != null) {
			FileCipher fcipher = new FileCipher(this, attachments, CipherAction.DECRYPT);
			fcipher.loadKeyFromMessage(newKey);
			if (senderAddress != null && !senderAddress.equals("")) {
				if (senderAddress.equalsIgnoreCase(value)
						|| DbFacade.hasEmptyRequest(MessageDetailFragment.this, DbFacade.getTextByKey(MessageDetailFragment.this, senderAddress))) {
					decryptedForSender = fcipher.getOutput();
				}
			}
		}
		return decryptedForSender;
	}

	/**
	 * For paths inside the image directory, the stored name goes through
	 * AttachmentManager.getOriginalName and FileUtils.decodeText, then has its enc suffix
	 * stripped. Names for any other path are returned unchanged.
	 */
	private static String decodeContent(String pathMessage, String s) {
		return FileUtils.isInImageDirectory(pathMessage) ?
				MailTextUtils.stripEncSuffix(FileUtils.decodeText(AttachmentManager.getOriginalName(s))) :
				s;
	}

	/**
	 * Writes the full value into the content field, stores a short plain-text preview in the date
	 * text field, and persists both by message number.
	 */
	void saveSnippet(final MessageHeader message, final String value) {
		String s = HtmlUtils.toPlainText(value);
		// Caps the preview at 50 characters, so a 120-character body keeps its first 50 and a
		// 30-character body is kept whole.
		String snippet = s.length() > 50 ? s.substring(0, 50) : s;
		message.setToAddress(value);
		message.setDateText(snippet);
		database.updateMessageContent(message.getMessageNumber(), message);
	}

	/**
	 * Goes through runOnUiThread so it can be called from background threads. displayMessageHeader
	 * passes the sender's contact text.
	 */
	private void showStatusOnUi(final String message) {
		runOnUiThread(new MessageImageLoadRunnable(this, message));
	}

	/**
	 * Static so code without an activity instance can build the same label the attachment row
	 * shows.
	 */
	static String getAttachmentName(final ServerSettings serverSettings) {
		String s = serverSettings.getUsername();
		String pathMessage = serverSettings.getHost();
		return decodeContent(pathMessage, s);
	}

	// Falls back to the sender's address when no display name is present
	private String getSenderName(final MessageHeader message) {
		String sender = message.getSender();
		String personal;
		if (!sender.isEmpty()) {
			try {
				personal = new InternetAddress(sender).getPersonal();
			} catch (AddressException e) {
				e.printStackTrace();
				personal = null;
			}
		} else {
			personal = null;
		}
		// "Ann <ann@host>" yields "Ann", while "ann@host" has no personal part and falls back to
		// the address. The result is null if both are missing.
		return personal == null || personal.isEmpty() ? getSenderAddress(message) : personal;
	}

	// Shows the file's bitmap if it can be decoded, otherwise an icon for its type
	static void loadThumbnail(File file, ImageView imageView, Activity activity) {
		Bitmap bitmap = FileUtils.loadBitmap(file);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageDrawable(FileUtils.getFileIconDrawable(FileUtils.getFileType(file), activity));
		}
	}

	/**
	 * Hands the text to WebContentLoadRunnable on the UI thread, so background loaders can call it
	 * directly.
	 */
	void showErrorOnUi(final String resp) {
		runOnUiThread(new WebContentLoadRunnable(this, resp));
	}

	/**
	 * The Bcc field holds the received time as text in the first pattern. It is rewritten into the
	 * shorter 12-hour pattern for the header.
	 */
	private String formatReceivedDate(final MessageHeader messageHeader) {
		return TimeStampFormatter.getInstance().reformatDate(messageHeader.getBcc(),
				"EEE MMM dd HH:mm:ss zzzz yyyy", "MMM dd, yyyy hh:mm:ss a");
	}

	/**
	 * Adds a device-width viewport meta tag so the WebView lays out the mail at screen width. The
	 * tag matching is case-sensitive and exact, so "<HEAD>" or "<body class=...>" is not found.
	 */
	private String injectViewport(final String data) {
		int headIndex = data.lastIndexOf("<head>");
		int endHeadIndex = data.lastIndexOf("</head>");
		String headerTagsStart = "<head>";
		String viewportMeta = " <meta name=\"viewport\" content=\"width=device-width," +
				" initial-scale = 1\" /> ";
		// Both tags must exist, but the insert point is right after the last "<head>"; the 6 is
		// that tag's length. In "<html><head><title>", the meta lands between "<head>" and
		// "<title>".
		if (headIndex != -1 && endHeadIndex != -1) {
			return data.substring(0, headIndex + 6)
					+ viewportMeta
					+ data.substring(headIndex + 6, data.length());
		} else {
			// Without a head pair, the meta goes just before the last "<body>". If there is no
			// body tag either, a new head element holding the meta is prepended to the whole text.
			int index = data.lastIndexOf("<body>");
			if (index != -1) {
				return data.substring(0, index)
						+ viewportMeta
						+ data.substring(index, data.length());

			}
			headerTagsStart += viewportMeta + "</head>";
			return headerTagsStart + data;
		}
	}

	/**
	 * Must run after setContentView, because every lookup targets the detail layout. It also hides
	 * the scroll view, the attachment message and the important icon.
	 */
	private void bindViews() {
		webViewScroll = (ScrollView) findViewById(R.id.tabWebView2);
		webViewScroll.setVisibility(View.GONE);
		attachmentMessageView = (TextView) findViewById(R.id.attMessage);
		attachmentMessageView.setVisibility(View.GONE);
		profilePictureView = (CircleImageView) findViewById(R.id.profilePicture);
		subjectView = (TextView) findViewById(R.id.Subject);
		senderView = (TextView) findViewById(R.id.Sender);
		senderEmailView = (TextView) findViewById(R.id.senderEmailAddress);
		deleteLayout = (RelativeLayout) findViewById(R.id.lotBoxDelete);
		forwardLayout = (RelativeLayout) findViewById(R.id.lotBoxForward);
		nextLayout = (RelativeLayout) findViewById(R.id.lotBoxNext);
		previousLayout = (RelativeLayout) findViewById(R.id.lotBoxPrevious);
		replyLayout = (RelativeLayout) findViewById(R.id.lotBoxReply);
		replyAllLayout = (RelativeLayout) findViewById(R.id.lotBoxReplyAll);
		webView = (WebView) findViewById(R.id.webView1);
		toView = (TextView) findViewById(R.id.to);
		toCcView = (TextView) findViewById(R.id.toCC);
		receivedDateView = (TextView) findViewById(R.id.receivedDate);
		sortUpView = (ImageView) findViewById(R.id.sortUp);
		sortDownView = (ImageView) findViewById(R.id.sortDown);
		toTabLayout = (RelativeLayout) findViewById(R.id.tabTo);
		ccTabLayout = (RelativeLayout) findViewById(R.id.tabCC);
		ImageView importantView = (ImageView) findViewById(R.id.important);
		importantView.setVisibility(View.GONE);
		attachmentsContainer = (LinearLayout) findViewById(R.id.linear_listview_attachment);
		messageTab = (TextView) findViewById(R.id.tabMessage);
		attachmentsTab = (TextView) findViewById(R.id.tabAttachments);
		tabLayout = (RelativeLayout) findViewById(R.id.tab);
	}

	void showMessage(int messageId) {
		// Returns early for the id already shown, so repeated onResume calls do not reload or
		// restart polling. That also means resuming the same message after onPause leaves the
		// cancelled timer stopped.
		if (messageId != currentId) {
			currentId = messageId;
			this.messageId = messageId;
			resetView();
			currentMessage = database.getMessage(messageId);
			AppLogger.logInfo(MessageDetailFragment.class.getSimpleName() +
					" show message with ID: ", String.valueOf(messageId));
			if (currentMessage != null) {
				// Content equal to the error marker means the body never loaded, so the message
				// number is queued in ReceiveEmailFragment's restore list.
				if (currentMessage.getToAddress().equalsIgnoreCase("#ONE_KRYPTO_@Error_when_loading_content@")) {
					String messageNumber = String.valueOf(currentMessage.getMessageNumber());
					trackReadId(messageNumber);
				}
				displayMessageHeader(currentMessage);
				messageContent = currentMessage.getToAddress();
				if (messageContent.equalsIgnoreCase("#ONE_KRYPTO_@Error_when_loading_content@")) {
					// The body must be fetched again, so MessageContentLoader runs on a new thread
					// instead of the timer.
					loadMessageAsync(messageId);
				} else {
					// Any earlier timer is cancelled first so two poll tasks never run at once.
					// The new task runs at once (delay 0) and then every 3000 ms on the Timer's
					// own thread.
					pollCount = 0;
					if (refreshTimer != null) {
						refreshTimer.cancel();
						refreshTimer.purge();
					}
					refreshTimer = new Timer();
					refreshTimer.scheduleAtFixedRate(new ContentPollTask(this, messageId), 0, 3000);

				}
			}
		}
	}

	private String getSnippet(MessageHeader m) {
		String subject = m.getSubject();
		// Subjects over 20 characters are cut to 19 plus "...", so a 25-character subject shows as
		// 22 characters. A subject of exactly 20 characters is kept.
		return subject.length() > 20 ? subject.substring(0, 19) + "..." : subject;
	}

	void loadMessageAsync(int messageId) {
		// Each call starts its own thread, so two calls load in parallel.
		MessageContentLoader content = new MessageContentLoader(this, messageId);
		new Thread(content).start();
	}

	/**
	 * Records the id in ReceiveEmailFragment's shared changed list. Does nothing while that list
	 * is null.
	 */
	private void trackChangedId(String messageId) {
		if (ReceiveEmailFragment.PENDING_READ_IDS != null) {
			ReceiveEmailFragment.PENDING_READ_IDS.add(messageId);
		}
	}

	final boolean isReadable() {

		// When the readable flag is off, the message is always readable. When it is on, the sender
		// must be non-empty and either have a muted contact JID or equal chatAddress, and canRead decides.
		// Otherwise the result is false.
		boolean readable = false;
		if (!this.readable) {
			readable = true;
		} else {
			if (!TextUtils.isEmpty(senderAddress)) {
				if (DbFacade.hasEmptyRequest(this, DbFacade.getTextByKey(this, senderAddress)) || senderAddress.equalsIgnoreCase(chatAddress)) {
					AppLogger.logDebug(TAG, "check message readable..");
					readable = canRead;
				}
			}
		}
		return readable;
	}

	/**
	 * The listener fields are set by field initializers when the activity is built, so they are
	 * non-null by the time onCreate calls this.
	 */
	private void setupClickListeners() {
		sortUpView.setOnClickListener(sortUpListener);
		sortDownView.setOnClickListener(sortDownListener);
		messageTab.setOnClickListener(messageTabListener);
		attachmentsTab.setOnClickListener(attachmentsTabListener);
		deleteLayout.setOnClickListener(deleteListener);
		forwardLayout.setOnClickListener(forwardListener);
		nextLayout.setOnClickListener(nextListener);
		previousLayout.setOnClickListener(previousListener);
		replyLayout.setOnClickListener(replyListener);
		replyAllLayout.setOnClickListener(replyAllListener);
	}

	private View.OnClickListener sortUpListener = new MessageViewModeClickListener(this);
	private View.OnClickListener sortDownListener = new ShowDetailClickListener(this);
	private View.OnClickListener messageTabListener = new ShowFirstTabClickListener(this);
	private View.OnClickListener attachmentsTabListener = new ShowSecondTabClickListener(this);
	private View.OnClickListener deleteListener = new ShowRecipientsClickListener(this);
	private View.OnClickListener forwardListener = new ForwardClickListener(this);
	private View.OnClickListener nextListener = new NextMessageClickListener(this);
	private View.OnClickListener previousListener = new PreviousMessageClickListener(this);
	private View.OnClickListener replyListener = new ReplyClickListener(this);
	private View.OnClickListener replyAllListener = new ReplyAllClickListener(this);

	void markReadAsync(final int messageId) {
		// From Honeycomb on, a plain execute() runs tasks one at a time, so the thread pool
		// executor lets this load run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new LoadMessageBodyTask(MessageDetailFragment.this, messageId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new LoadMessageBodyTask(MessageDetailFragment.this, messageId).execute();
		}
	}

	private void displayMessageHeader(MessageHeader message) {
		final String senderEmail = getSenderAddress(message);
		final String snippet = getSnippet(message);
		final String senderName = getSenderName(message);

		// The action bar title uses the truncated subject, while subjectView shows it in full.
		getSupportActionBar().setTitle(snippet);
		receivedDateView.setText(formatReceivedDate(message));
		senderView.setText(senderName);
		senderEmailView.setText(senderEmail);
		toView.setText(message.getPreview());
		subjectView.setText(message.getSubject());

		// Looks up the contact text stored for the sender's address. With no address, an empty
		// string is passed.
		showStatusOnUi(!TextUtils.isEmpty(senderEmail) ? DbFacade.getTextByKey(MessageDetailFragment.this, senderEmail) : "");
	}

	/**
	 * Queues the message number in ReceiveEmailFragment's restore list when that list exists.
	 */
	private void trackReadId(String messageNumber) {
		if (ReceiveEmailFragment.PENDING_RESTORE_IDS != null) {
			ReceiveEmailFragment.PENDING_RESTORE_IDS.add(messageNumber);
		}
	}

	private String getDisplayRecipient(MessageHeader message) {
		final String senderAddress = getSenderAddress(message);

		// Mail in the Sent folder, or sent by the owner, uses the current chat address. Anything
		// else uses the contact text stored for the sender. ownerEmail must already be set by
		// onResume.
		if (!message.getReplyTo().equalsIgnoreCase("Sent") && !ownerEmail.equalsIgnoreCase(senderAddress)) {
			return DbFacade.getTextByKey(MessageDetailFragment.this, senderAddress);
		}
		return chatAddress;
	}

	/**
	 * Puts the screen back to its first state before a new message loads: message tab highlighted,
	 * details collapsed, attachment rows from the last message removed, and a loading page in the
	 * WebView.
	 */
	private void resetView() {
		messageTab.setBackgroundColor(getResources().getColor(R.color.color_3093d5));
		attachmentsTab.setBackgroundColor(getResources().getColor(R.color.color_e6e6e6));

		webView.setVisibility(View.VISIBLE);
		toTabLayout.setVisibility(View.GONE);
		ccTabLayout.setVisibility(View.GONE);
		sortUpView.setVisibility(View.GONE);
		sortDownView.setVisibility(View.VISIBLE);
		tabLayout.setVisibility(View.GONE);
		attachmentMessageView.setVisibility(View.GONE);
		webViewScroll.setVisibility(View.GONE);
		attachmentsContainer.removeAllViews();
		webView.loadUrl("file:///android_asset/loading_email.html");
		profilePictureView.setImageResource(R.drawable.email_title_contact);
	}

	/**
	 * Resolves the string and shows it through showStatusToast, so it works from any thread.
	 */
	void showStringResource(int resId) {
		String message = getResources().getString(resId);
		showStatusToast(message);
	}

	void loadHtmlBody(String bodyText) {
		// Loads the viewport-adjusted HTML with a null base URL as UTF-8. setInitialScale(0)
		// resets the scale of 1 that onCreate set to the WebView default.
		String data = injectViewport(bodyText);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setInitialScale(0);
		webView.loadDataWithBaseURL(null, data,
				MIME_TYPE_HTML, ENCODING_UTF8, null);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

	}

	/**
	 * Returns null for a null number. An "imap" proxy port fetches from inbox by numeric UID,
	 * which throws NumberFormatException for a non-numeric number; any other port fetches by POP3
	 * using the number as given. The account type from the stored AccountConfig, matched against
	 * "EXCHANGE" ignoring case, is passed to the helper.
	 */
	final Message getRemoteMessage(final String messageNumber) {
		Message remoteMessage = null;

		if (messageNumber != null) {
			AccountConfig acc = database.getAccountByEmail(account.getClientCert());
			String accountType = acc.getSignature();
			boolean isExchange = accountType.equalsIgnoreCase("EXCHANGE");
			if (account.getProxyPort().contains("imap")) {
				long messageNum = Long.parseLong(messageNumber);
				EmailServerHelper emailServerHelper = new EmailServerHelper(account, isExchange);
				remoteMessage = emailServerHelper.fetchMessageByUid("inbox",
						messageNum, false);
			} else {

				EmailServerHelper emailServerHelper = new EmailServerHelper(account, isExchange);
				remoteMessage = emailServerHelper.fetchPop3Message("inbox",
						messageNumber, false);
			}
		}

		return remoteMessage;
	}


	final void showNotFound() {
		showStringResource(R.string.not_found);
	}


	/**
	 * pollCount is reset each time showMessage starts a new poll timer. refreshTimer is cancelled
	 * in onPause and replaced in showMessage.
	 */
	int pollCount;
	Timer refreshTimer;
	ArrayList<String> pendingIds = new ArrayList<String>();


	final void showConnectedMessage() {
		showStringResource(R.string.has_connection_message);
	}

	final void showSavedIn(String folder) {
		// The folder is appended straight after the resource text, with no separator added here.
		String s = getResources().getString(R.string.Saved_in) + folder;
		showStatusToast(s);
	}

	final void showNoConnection() {
		showStringResource(R.string.no_connection_message);
	}

	private void showStatusToast(final String toastString) {
		runOnUiThread(new ToastRunnable(this, toastString));
	}

	final void showCantDecrypt() {
		showStringResource(R.string.cant_decrypt);
	}

	final void showCantDecryptToast() {
		String s = getResources().getString(R.string.cant_decrypt);
		showStatusToast(s);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.getInstance().logError("MessageDetailFragment", "EMAIL_OPEN", "Open email" , "MASKINGID", AppSettings.getActivationKey());
		new ActivityLogger().logOpen(getApplicationContext());
		setContentView(R.layout.mail_fragment_message_detail);
		final Bundle extras = getIntent().getExtras();
		// The id in the intent extras is what onResume later passes to showMessage.
		messageId = extras.getInt("message_id");
		// Forces the first showMessage after creation to load, even if the instance is reused.
		currentId = -1;
		AppLogger.logInfo("EMAIL_ID_MAINACTIVITY", "" + messageId);
		allMessageIds = extras.getStringArrayList("allmessasges");
		bindViews();
		setupClickListeners();
		// Wide viewport plus zoom lets mail laid out wider than the screen be zoomed out or in.
		webView.setInitialScale(1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();

		menuItems = new com.actionbarsherlock.view.MenuItem[2];
		// Item id 0 is Junk and id 1 is save. onOptionsItemSelected and onPrepareOptionsMenu
		// depend on these ids.
		menuItems[0] = menu.add(0, 0,
				1, R.string.Junk);

		menuItems[1] = menu.add(0, 1,
				2, R.string.save);

		// always shown in the action bar, with text
		menuItems[0].setShowAsAction(6);
		menuItems[1].setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// The menu can fire before onResume has set these fields, so the database and message are
		// loaded lazily by currentId.
		if (database == null) {
			database = DatabaseHelper.getInstance(this);
		}
		if (currentMessage == null) {
			currentMessage = database.getMessage(currentId);
		}
		switch (item.getItemId()) {
			case 0:
				String message = getResources().getString(R.string.Moved_to_Junk);
				if (currentMessage != null) {
					String folder = "Junk";
					// Acts as a toggle: a message in Junk goes back to Inbox, and anything else
					// goes to Junk. The toast text follows the chosen folder.
					if (currentMessage.getReplyTo().equals("Junk")) {
						folder = "Inbox";
						message = getResources().getString(R.string.Moved_to_Inbox);
					}
					currentMessage.setReplyTo(folder);
					database.updateMessageFolder(currentId, currentMessage);
				}
				// The id is recorded and the screen closed even when no message was found, in
				// which case nothing is written.
				String changedId = String.valueOf(currentId);
				trackChangedId(changedId);
				finish();
				showStatusToast(message);
				break;
			case 1:
				if (currentMessage != null) {
					// A message already in Saved Emails is not rewritten or recorded, but the
					// screen still closes with the saved toast.
					if (!currentMessage.getReplyTo().equalsIgnoreCase("Saved Emails")) {
						currentMessage.setReplyTo("Saved Emails");
						database.updateMessageFolder(currentId, currentMessage);
						trackChangedId(String.valueOf(currentId));

					}
				}
				finish();
				String Save_message;
				Save_message = getResources().getString(R.string.Email_is_saved);
				showStatusToast(Save_message);
				break;
			case android.R.id.home:
				finish();
				break;
			default:
				break;

		}
		// Returns false for every item, even after handling it.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops ContentPollTask while the screen is not in front. Setting the field to null lets
		// showMessage make a fresh timer.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Ids of 0 or less, including the -1 start value, skip the lookup, and the Junk title
		// stays as it is.
		if (currentId > 0) {
			if (currentMessage == null) {
				if (database == null) {
					database = DatabaseHelper.getInstance(this);
				}
				if (database != null) {
					currentMessage = database.getMessage(currentId);
				}
			}
			if (currentMessage != null && currentMessage.getReplyTo().equalsIgnoreCase("Junk")) {
				menu.findItem(0).setTitle(R.string.Not_Junk);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		NotificationProcessor.getInstance().cancelNotification(742);
		// The owner address comes from the "email" entry of the account preferences. It is needed
		// before the server account lookup.
		final Map<?, ?> emailMap = AccountPrefs.getInstance(this).getEmailMap();
		ownerEmail = (String) emailMap.get("email");
		database = DatabaseHelper.getInstance(this);
		chatAddress = ChatService.getCurrentJid(this);
		account = database.getServerByAccountEmail(ownerEmail);
		// Runs last because showMessage reads the database set above, and the header code uses
		// chatAddress.
		showMessage(messageId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		// Only the bits in the mask 16 change. Options 8 shares no bit with it, so this switches
		// that one display option off and leaves the rest as they are.
		getSupportActionBar().setDisplayOptions(8, 16);
		getSupportActionBar().setSubtitle((CharSequence) null);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		DataAccessUtil.checkCodeDir();
		DataAccessUtil.checkSubDir("EncChat Email Images/");
	}
}
