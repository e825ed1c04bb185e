/*
 * Runs the email compose screen. It fills To, Cc, Bcc, subject, body and a quoted HTML block from
 * the intent's type and a stored message, keeps a list of attachment records, and on leaving
 * either sends, saves a draft or discards. Attachments are ServerSettings records: username is the
 * display name, host the file path, securityMode the MIME type and port the size in KB. A 10240 KB
 * total is enforced both when attaching and when sending. Static flags set by menu actions and
 * dialogs tell onStop whether to autosave, and a snapshot taken at the end of onCreate decides
 * whether leaving needs a save prompt.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.activities.BaseActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.drasarex.sdk.log.Logger;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.FileCipher;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.R;
import com.rensario.encchat.settings.AppSettings;
import com.devspark.appmsg.AppMsg;

import com.rensario.encchat.ui.pro.TimeStampFormatter;
import com.rensario.encchat.ui.screen.GroupSelection;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;
import com.rensario.encchat.utils.ActivityLogger;

import enc.dallas.kryptonemail.account.AccountPrefs;
import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.account.DatabaseHelper;
import enc.dallas.kryptonemail.account.EmailUtils;
import enc.dallas.kryptonemail.model.AccountConfig;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerSettings;
import enc.dallas.kryptonemail.files.FileUtils;
import enc.dallas.kryptonemail.files.NetworkChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * InflateParams is suppressed because createAttachmentView inflates each attachment row with a
 * null parent before adding it to the attachment list.
 */
@SuppressLint("InflateParams")
public class ComposeFragment extends BaseActivity {

	public static final String TAG = "ComposeFragment";
	public final static String TYPE_REPLY = "REPLY";
	public final static String TYPE_REPLY_ALL = "REPLY_ALL";
	public final static String TYPE_FORWARD = "FORWARD";
	public final static String TYPE_DRAFT = "DRAFT";
	public final static String TYPE_NEW_MESSAGE_PROFILE = "NEW_MESSAGE_PROFILE";
	/**
	 * Marker that delimits the encrypted block inside stored message content; content holding it
	 * is treated as encrypted, and the text from its first to its last occurrence is handed to
	 * FileCipher.
	 */
	public final static String ATTACH_SEPARATOR = "--##--";
	/**
	 * Leading part of the separator, used to complete content whose trailing separator was cut
	 * short.
	 */
	public final static String ATTACH_SEPARATOR_PREFIX = "--##";
	/**
	 * Path segment naming folders for attachments not yet present locally; a path containing it is
	 * kept as is rather than checked on disk.
	 */
	public static final String DOWNLOAD_LATER_PREFIX = "DownloadLater_";
	/**
	 * Prefix of decrypted copies in the tempEnc folder, stripped from display names by
	 * getAttachmentName.
	 */
	public static final String DECRYPTED_PREFIX = "Decrypted_";
	/**
	 * These flags are static, so they outlive one screen instance; onCreate resets all four and
	 * onStop reads them to decide whether to autosave. emailSent is set by sendEmail,
	 * sendRequested and closeOnSave by the save menu item, and discarded when leaving with no
	 * changes.
	 */
	public static boolean emailSent = false;
	public static boolean closeOnSave = false;
	public static boolean sendRequested = false;
	public static boolean discarded = false;
	MultiAutoCompleteTextView ccField, bccField;
	/**
	 * Message number given to a reply or forward copy before it is inserted as a new draft row,
	 * and the msgId passed for picker attachments.
	 */
	private static final int NO_ID = -1;
	private int accountId, messageId;
	private DatabaseHelper mailDatabase;
	LinearLayout attachmentList;
	/**
	 * quotedContent holds the HTML of the original message, with a header block added for replies
	 * and forwards; it is appended to the sent body and stored as draft content.
	 */
	private String quotedContent = null,
			subjectText = null,
			bodyText = null;
	/**
	 * Current attachment records in display order; the sum of their port values is the KB total
	 * checked against 10240.
	 */
	List<ServerSettings> attachments = new ArrayList<ServerSettings>();
	private MessageHeader originalMessage = null;
	private ImageView encryptIcon, unencryptIcon;
	private String ccText;
	private String bccText;
	private String toText;
	private Boolean hasAttachments = false;
	private Boolean encryptEnabled = true;
	public MenuItem[] menuItems;
	/**
	 * Selects which field a group selection result fills: 0 To, 1 Cc, 2 Bcc; any other value
	 * leaves all three unchanged.
	 */
	int recipientFieldIndex = 0;
	protected boolean sendAttempted = false;
	/**
	 * Snapshot of the fields as prefilled, filled by collectDraftFields and compared by
	 * isDraftUnchanged; its setters serve as storage slots, such as summary for Bcc and seen for
	 * the encrypt flag.
	 */
	private MessageHeader draftMessage = new MessageHeader();
	private String composeType;
	/**
	 * Attachments present at snapshot time, compared with the live list to detect added or removed
	 * files.
	 */
	private ArrayList<ServerSettings> savedAttachments = new ArrayList<ServerSettings>();
	/**
	 * True only when the screen was opened with the draft type; saveDraft then updates the row
	 * instead of inserting a copy.
	 */
	private boolean editingDraft = false;
	private AccountPrefs accountPrefs;
	/**
	 * Row id from the latest insert; zero means this instance has inserted nothing yet. onResume
	 * deletes this row.
	 */
	private long savedMessageId = 0;
	private EditText subjectField, messageField;
	private ImageView toContactButton;
	RelativeLayout ccTab, bccTab, ccBccTab;
	ImageView ccContactButton, bccContactButton;

	MultiAutoCompleteTextView toField;

	/**
	 * Builds a record for a file chosen in the picker. The file length is cast to int and then
	 * divided by 1024, so a 2,500,000 byte file gives port 2441.
	 */
	private ServerSettings createAttachmentFromUri(Uri uri) {
		File file = (FileUtils.getFile(this, uri));
		String fileName = FileUtils.getDecodedFileName(file);
		ServerSettings attachment = new ServerSettings();
		attachment.setUsername(fileName);
		attachment.setHost(FileUtils.getPathFromUri(this, uri));
		attachment.setSecurityMode(FileUtils.getMimeType(file));
		attachment.setPort((int) file.length() / 1024);

		return attachment;
	}

	/**
	 * Used for attachments of a reopened draft. A download-later path is copied unchanged with its
	 * stored size, since no file is expected there. Otherwise a missing file yields null, which
	 * addAttachment skips silently, and an existing file gets a fresh MIME type and KB size.
	 */
	private ServerSettings resolveExistingAttachment(ServerSettings attachment) {
		File localFile = new File(attachment.getHost());
		String storedName;

		if (localFile.getPath().contains(DOWNLOAD_LATER_PREFIX)) {
			storedName = attachment.getUsername();
			ServerSettings pending = new ServerSettings();
			pending.setUsername(storedName);
			pending.setHost(attachment.getHost());
			pending.setSecurityMode(attachment.getSecurityMode());
			pending.setPort(attachment.getPort());

			return pending;
		}

		if (!localFile.exists()) {
			return null;
		}

		storedName = localFile.getPath();
		ServerSettings resolved = new ServerSettings();
		resolved.setUsername(attachment.getUsername());
		resolved.setHost(storedName);
		resolved.setSecurityMode(FileUtils.getMimeType(localFile));
		resolved.setPort((int) localFile.length() / 1024);

		return resolved;
	}

	/**
	 * Used for forwarded attachments. If the file is on disk and belongs to an encrypted message
	 * stored under the image directory, an existing decrypted copy is reused or a new one is made;
	 * a null decryption result shows a toast and returns null. If the file is absent, the record
	 * points at a download-later path for msgId and the stored port is divided by 1024.
	 */
	private ServerSettings prepareAttachment(ServerSettings attachment, int msgId) {
		String resolvedHost;
		String fileName;
		File localFile = new File(attachment.getHost());
		fileName = FileUtils.getDecodedFileName(localFile);
		// The display name is computed from the original path before localFile may be swapped for
		// the decrypted copy.
		String displayName = getAttachmentName(true, localFile);
		if (localFile.exists()) {
			if (needsDecryption(attachment, msgId)) {
				resolvedHost = FileUtils.getDecryptedPath(fileName);
				File decryptedFile = new File(resolvedHost);

				// Decryption runs only when the decrypted path does not exist yet, so forwarding
				// the same message twice reuses the first copy.
				if (!decryptedFile.exists()) {
					String decryptedPath = decryptFileForMessage(localFile, msgId);
					if (decryptedPath == null) {
						showAttachFailure();
						return null;
					}
				}
				// The record describes the decrypted file, so its size and MIME type come from
				// that copy.
				localFile = decryptedFile;
			}

			ServerSettings resolved = new ServerSettings();
			resolved.setUsername(displayName);
			resolved.setHost(localFile.getPath());
			resolved.setSecurityMode(FileUtils.getMimeType(localFile));
			resolved.setPort((int) localFile.length() / 1024);
			return resolved;
		}

		resolvedHost = buildDownloadPath(msgId, fileName);

		ServerSettings pending = new ServerSettings();
		pending.setUsername(displayName);
		pending.setHost(resolvedHost);
		pending.setSecurityMode(FileUtils.getMimeType(localFile));
		pending.setPort(attachment.getPort() / 1024);

		return pending;
	}

	/**
	 * Example: msgId 42 and name a.pdf give the external storage root, then ROOT_DIR, the images
	 * folder, then DownloadLater_42/a.pdf.
	 */
	private String buildDownloadPath(int msgId, String fileName) {
		return Environment.getExternalStorageDirectory()
				+ DataAccessUtil.ROOT_DIR
				+ "EncChat Email Images/" + DOWNLOAD_LATER_PREFIX + String.valueOf(msgId)
				+ "/"
				+ fileName;
	}

	/**
	 * The key block comes from the stored content of message msgId, so that message must still be
	 * in the database; prepareAttachment treats a null result as failure.
	 */
	private String decryptFileForMessage(File file, int msgId) {
		MessageHeader message = mailDatabase.getMessage(msgId);
		String key = extractEncryptedPart(message.getToAddress());
		return decryptFileWithKey(file, key);
	}

	/**
	 * Decrypts for the current chat identity as the only partner; the key must be loaded from the
	 * encrypted block before decryptFile is called.
	 */
	private String decryptFileWithKey(File file, String encryptedPart) {
		String[] partnerIds = new String[]{ChatService.getCurrentJid(this)};
		FileCipher fileCipher = new FileCipher(this, partnerIds, CipherAction.DECRYPT);
		fileCipher.loadKeyFromMessage(encryptedPart);
		return fileCipher.decryptFile(file.getPath());
	}

	/**
	 * Appends the addresses from emailList that are not already in the comma-separated string, and
	 * removes the duplicates from emailList itself. Matching is exact on each comma-split entry,
	 * without trimming. Example: current a@x,b@y and list [b@y, c@z] give a@x,b@y,c@z. An empty
	 * current string gives the first address with no leading comma.
	 */
	private String mergeAddresses(String currentAddresses, ArrayList<String> emailList) {
		if (currentAddresses != null) {
			String[] existing = currentAddresses.split(",");
			for (String address : existing) {
				if (emailList.contains(address)) {
					emailList.remove(address);
				}
			}
		}
		for (String address : emailList) {
			if (currentAddresses != null && !currentAddresses.equals("")) {
				currentAddresses = currentAddresses + "," + address;
			} else {
				currentAddresses = currentAddresses + address;
			}
		}
		return currentAddresses;
	}

	/**
	 * With trim, removes the last _enc marker and, for files in a tempEnc folder, the Decrypted_
	 * prefix, then maps the name through AttachmentManager.getOriginalName. Example: a tempEnc
	 * file whose decoded name is Decrypted_photo_enc.jpg becomes Decrypted_photo.jpg, then
	 * photo.jpg. A marker at index 0 is ignored, and the prefix is stripped only when a marker was
	 * found.
	 */
	private String getAttachmentName(boolean trim, File file) {
		String filename = FileUtils.getDecodedFileName(file);

		if (trim) {
			String filepath = file.getAbsolutePath();
			// Parent directory path with its trailing slash, got by cutting the name off the
			// absolute path; this relies on the decoded name matching the path's last segment.
			filepath = filepath.substring(0, filepath.length() - filename.length());

			int index = filename.lastIndexOf("_enc");

			if (index > 0) {
				filename = filename.substring(0, index) + filename.substring(index + 4, filename.length());

				if (filepath.endsWith("tempEnc/")) {
					filename = filename.substring(DECRYPTED_PREFIX.length());
				}
			}

			filename = AttachmentManager.getOriginalName(filename);
		}

		return filename;
	}

	/**
	 * Shows a thumbnail when FileUtils can produce one. Otherwise it shows the icon of the first
	 * activity able to view the file, matching first by MIME type and then by data alone. If
	 * neither query finds an activity, the preview is left unchanged.
	 */
	public static void setFilePreview(ImageView preview, File file, Activity context) {
		//Image preview
		Bitmap bitmap = FileUtils.getImageThumbnail(file);
		if (bitmap != null) {
			preview.setImageBitmap(bitmap);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.fromFile(file));
			i.setType(FileUtils.getMimeType(file));

			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> list = packageManager.
					queryIntentActivities(i, 0);
			if (list != null && list.size() > 0) {
				ResolveInfo activityInfo = list.get(0);
				Drawable activityIcon = activityInfo.loadIcon(context.getPackageManager());
				activityInfo.loadLabel(context.getPackageManager());
				preview.setImageDrawable(activityIcon);
			} else {
				//No activity handles this MIME type, retry without it
				i.setType(null);
				list = packageManager.
						queryIntentActivities(i, 0);

				if (list != null && list.size() > 0) {
					ResolveInfo activityInfo = list.get(0);
					Drawable activityIcon = activityInfo.loadIcon(context.getPackageManager());
					activityInfo.loadLabel(context.getPackageManager());
					preview.setImageDrawable(activityIcon);
				}
			}
		}
	}

	/**
	 * A null header counts as not encrypted.
	 */
	private boolean isMessageEncrypted(MessageHeader messageHeader) {
		return messageHeader != null && isEncryptedContent(messageHeader.getToAddress());
	}

	/**
	 * A null array, as from a failed parse, counts as invalid. An empty array counts as valid,
	 * which lets an empty To pass when Cc or Bcc holds addresses. Any null, blank,
	 * non-InternetAddress or rejected entry fails the whole list, and an exception while checking
	 * also returns false.
	 */
	private boolean areValidAddresses(Address[] addressArray) {
		if (addressArray != null) {
			for (Address address : addressArray) {
				try {
					boolean isValid = address != null
							&& !address.toString().trim().equals("")
							&& EmailUtils.isValidEmail(((InternetAddress) address)
							.getAddress());

					if (!isValid) {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Each row shows the preview, the record's display name and a cancel control whose listener
	 * receives both the row and the record.
	 */
	private View createAttachmentView(ServerSettings attachment) {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mail_item_attachment, null);
		ImageView preview = (ImageView) view.findViewById(R.id.icon);
		TextView label = (TextView) view.findViewById(R.id.label);
		ImageView cancel = (ImageView) view.findViewById(R.id.cancel);

		setFilePreview(preview, new File(attachment.getHost()), this);
		label.setText(attachment.getUsername());

		cancel.setOnClickListener(new RemoveAttachmentClickListener(this, view, attachment));

		return view;
	}

	/**
	 * Decryption applies only to files under the image directory that belong to a message whose
	 * stored content holds the separator.
	 */
	private boolean needsDecryption(ServerSettings attachment, int msgId) {
		return attachment.getHost().contains(FileUtils.getImageDirectory(""))
				&& isMessageEncryptedById(msgId);
	}

	private boolean isMessageEncryptedById(int msgId) {
		MessageHeader message = mailDatabase.getMessage(msgId);

		return isMessageEncrypted(message);
	}

	/**
	 * Profile-started messages count with replies and forwards here; null and other types give
	 * false.
	 */
	private boolean isReplyOrForwardType(String type) {
		boolean result = false;

		if (type != null) {
			switch (type) {
				case TYPE_FORWARD:
				case TYPE_NEW_MESSAGE_PROFILE:
				case TYPE_REPLY:
				case TYPE_REPLY_ALL:
					result = true;
					break;
			}
		}

		return result;
	}

	/**
	 * Semicolons become commas so address lists match the comma tokenizer and
	 * InternetAddress.parse; a@x;b@y becomes a@x,b@y.
	 */
	private String normalizeAddresses(String addresses) {
		return addresses.replaceAll(";", ",");
	}

	/**
	 * Escapes markup characters before values go into the quoted HTML header, e.g. Bob <b@x>
	 * becomes Bob &lt;b@x&gt;; null stays null.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Expanded keeps a wider right margin so the visible contact button does not overlap the To
	 * field; collapsed hides the button and narrows the margin.
	 */
	void setToFieldExpanded(boolean isExpanded) {
		RelativeLayout.LayoutParams relativeParams;

		if (isExpanded) {
			relativeParams = (RelativeLayout.LayoutParams) toField.getLayoutParams();

			relativeParams.setMargins(115, 0, 130, 0);
			toField.setLayoutParams(relativeParams);

			toContactButton.setVisibility(View.VISIBLE);
		} else {
			relativeParams = (RelativeLayout.LayoutParams) toField.getLayoutParams();

			relativeParams.setMargins(115, 0, 20, 0);
			toField.setLayoutParams(relativeParams);

			toContactButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The stored flag, not the icons, is what saves and the change check read.
	 */
	void setEncryptIconState(boolean isEncrypted) {
		if (isEncrypted) {
			encryptIcon.setVisibility(View.VISIBLE);
			unencryptIcon.setVisibility(View.GONE);
		} else {
			encryptIcon.setVisibility(View.GONE);
			unencryptIcon.setVisibility(View.VISIBLE);
		}

		encryptEnabled = isEncrypted;
	}

	/**
	 * The separator anywhere in the content marks it as encrypted.
	 */
	private boolean isEncryptedContent(String input) {
		return input.contains(ATTACH_SEPARATOR);
	}

	/**
	 * Returns null when there is no separator. Otherwise the block runs from the first separator
	 * to the end of the last one, so ab--##--K--##--cd gives --##--K--##--, and the block is
	 * converted from HTML to plain text. If that conversion throws, the whole input is returned.
	 */
	private String extractEncryptedPart(String input) {
		String encryptedContent = null;

		if (input.contains(ATTACH_SEPARATOR)) {
			//complete a truncated trailing separator
			if (input.endsWith(ATTACH_SEPARATOR_PREFIX)) {
				// Example: a--##--K--## ends with the prefix and becomes a--##--K--##--, so the
				// last separator is found in full.
				input = input.substring(0, input.length() - ATTACH_SEPARATOR_PREFIX.length()) + ATTACH_SEPARATOR;
			}

			encryptedContent = input.substring(input.indexOf(ATTACH_SEPARATOR), input.lastIndexOf(ATTACH_SEPARATOR) + ATTACH_SEPARATOR.length());

			try {
				encryptedContent = Html.fromHtml(encryptedContent).toString();
			} catch (Exception e) {
				encryptedContent = input;
			}
		}

		return encryptedContent;
	}

	/**
	 * Records the prefilled field values as the baseline for isDraftUnchanged. It is called at the
	 * end of onCreate, after prefilled attachments have been added.
	 */
	private void collectDraftFields() {
		draftMessage.setSummary(normalizeAddresses(bccField.getText().toString()));
		draftMessage.setSnippet(normalizeAddresses(ccField.getText().toString()));
		draftMessage.setPreview(normalizeAddresses(toField.getText().toString()));
		draftMessage.setSeen(encryptEnabled);
		draftMessage.setDateText(messageField.getText().toString());
		draftMessage.setSubject(subjectField.getText().toString());

		if (attachments.size() > 0) {
			savedAttachments.addAll(attachments);
		}
	}

	/**
	 * Returns the text after the last dot, so a.tar.gz gives gz; a dot at position 0, as in
	 * .hidden, or no dot at all gives an empty string.
	 */
	private static String getFileExtension(String fileName) {
		String extension = "";
		int extensionPosition = fileName.lastIndexOf(".");

		if (extensionPosition > 0) {
			extension = fileName.substring(extensionPosition + 1);
		}

		return extension;
	}

	// determine whether a draft has been changed by comparing fields with the snapshot taken in collectDraftFields
	private boolean isDraftUnchanged() {
		// Every field must match exactly, including the encrypt flag; one added space or a toggled
		// icon makes confirmDiscardOrExit show the save dialog.
		return encryptEnabled == draftMessage.isSeen()
				&& bccField.getText().toString().equals(draftMessage.getSummary())
				&& ccField.getText().toString().equals(draftMessage.getSnippet())
				&& toField.getText().toString().equals(draftMessage.getPreview())
				&& subjectField.getText().toString().equals(draftMessage.getSubject())
				&& messageField.getText().toString().equals(draftMessage.getDateText())
				&& isAttachmentListUnchanged();
	}

	/**
	 * The lists match when their sizes are equal and each saved record is contained in the current
	 * list, using the records' equals.
	 */
	private boolean isAttachmentListUnchanged() {
		if (savedAttachments.size() == attachments.size()) {
			for (ServerSettings attachment : savedAttachments) {
				if (!attachments.contains(attachment)) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Puts the cursor at position 0 and focuses the body, so typing starts above the blank lines
	 * and signature placed by onCreate; min keeps the first index within an empty body.
	 */
	private void focusBody() {
		messageField.setSelection(Math.min(1, messageField.length()));
		messageField.extendSelection(0);
		messageField.setSelection(0);
		messageField.requestFocus();
	}

	/**
	 * Sums the KB sizes of the current attachments; addAttachment adds the new record's size
	 * before comparing with 10240.
	 */
	private int totalAttachmentSize() {
		int size = 0;

		for (int i = 0; i < attachments.size(); i++) {
			size += attachments.get(i).getPort();
		}

		return size;
	}

	private void showAttachFailure() {
		Toast.makeText(this, this.getResources().getString(R.string.email_unable_to_attach_file), Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return true if finish is called, else false
	 */
	private boolean finishIfNotSignedIn() {
		// In the reset state the screen closes and callers skip saving entirely.
		if (AccountPrefs.getInstance(getApplicationContext()).isResetState()) {
			finish();
			return true;
		}

		return false;
	}

	/**
	 * Compares the KB total with 10240 before sending; a total of exactly 10240 still sends. It
	 * runs only after address validation has passed.
	 */
	final void sendWithSizeCheck() {
		if (attachments.size() > 0) {
			int size_kb = 0;
			for (ServerSettings att : attachments) {
				int sizeAtt = att.getPort();
				size_kb = size_kb + sizeAtt;
			}

			if (size_kb > 10240) {
				Validator.showInfoDialog(ComposeFragment.this, R.string.exceed_10mb);
			} else {
				sendEmail();
			}
		} else {
			sendEmail();
		}
	}

	private void sendEmail() {
		// Example: typed text Hi\nBob becomes Hi<br>Bob<br><br>, since two line breaks are
		// appended before the conversion.
		bodyText = messageField.getText().toString() + "\n\n";
		bodyText = bodyText.replaceAll("\n", "<br>");
		if (quotedContent != null) {
			AppLogger.logInfo("CONTENT_V", String.valueOf(quotedContent.length()));
			// Replies and forwards wrap the typed body and the quoted block in one DIV with a
			// white background.
			bodyText = "<style> body {background-color: #ffffff !important;}</style>  <DIV><br>" + bodyText + "<br>" + quotedContent + "</DIV>";
			AppLogger.logInfo("EMAIL CONTENT", String.valueOf(bodyText.length()));
		}

		// Set before saving so onStop, which follows finish, does not also store a draft.
		emailSent = true;
		// Relies on subjectText having been read by the send menu action, since saveMessage uses
		// that field for the subject.
		saveMessage("Outbox");

		if (originalMessage != null
				&& originalMessage.getReplyTo().equalsIgnoreCase("Drafts")) {
			//remove the original draft now that the message is queued in the outbox
			mailDatabase.deleteMessage(originalMessage.getMessageNumber());
			// Attachment rows are keyed by the same message number, so they go with the deleted
			// draft.
			mailDatabase.deleteAttachments(originalMessage.getMessageNumber());
		}

		// The outbox row is inserted before the job is queued.
		com.rensario.encchat.common.ListenerRegistry.queueSendMailJob(this);

		finish();
	}

	private boolean hasUnsavedChanges() {
		return !isDraftUnchanged();
	}

	/**
	 * With no change since the snapshot, discarded is set so onStop skips the autosave; otherwise
	 * the save dialog decides.
	 */
	private void confirmDiscardOrExit() {
		if (!hasUnsavedChanges()) {
			discarded = true;
			finish();
		} else {
			final SaveDialog customDialog = new SaveDialog(ComposeFragment.this);

			customDialog.setCallback(new SaveChoiceCallback(ComposeFragment.this));
			customDialog.show();
		}
	}

	/**
	 * Attachments come from three sources: resolved true treats originalAttachment as a forwarded
	 * file, a non-null uri comes from the picker, and otherwise originalAttachment is a reopened
	 * draft's record. A null record is skipped. Example: 9000 KB already attached plus a 1500 KB
	 * file gives 10500, over 10240, so only a toast appears. Any exception is logged and nothing
	 * is added.
	 */
	public void addAttachment(Uri uri, boolean resolved, int msgId, ServerSettings originalAttachment) {
		try {
			ServerSettings attachment;

			if (resolved) {
				attachment = prepareAttachment(originalAttachment, msgId);
			} else if (uri != null) {
				attachment = createAttachmentFromUri(uri);
			} else {
				attachment = resolveExistingAttachment(originalAttachment);
			}

			if (attachment != null) {
				//check total attachment size before attaching
				int totalAttachmentSize = attachment.getPort() + totalAttachmentSize();

				if (totalAttachmentSize > 10240) {
					Toast.makeText(this, getResources().getString(R.string.exceed_10mb), Toast.LENGTH_SHORT).show();
				} else {
					// The list and the view are added together, so the list order matches the rows
					// on screen.
					attachments.add(attachment);
					View view = createAttachmentView(attachment);
					attachmentList.addView(view);
					Logger.getInstance().logError("ComposeFragment", "EMAIL_COMPOSE_ATTACH", "Attached",
							"MASKINGID", AppSettings.getActivationKey());
				}
			}
		} catch (Exception e) {
			AppLogger.logException(ComposeFragment.class.getSimpleName(), e);
			e.printStackTrace();
		}
	}

	/**
	 * Returns null after a toast when parsing fails, which areValidAddresses treats as invalid.
	 */
	protected Address[] parseAddresses(String addresses) {
		Address[] iAddresses = null;
		try {
			iAddresses = InternetAddress.parse(normalizeAddresses(addresses));
		} catch (AddressException e) {
			e.printStackTrace();
			Toast.makeText(this,
					getResources().getString(R.string.email_notvalid), Toast.LENGTH_SHORT)
					.show();
		}

		return iAddresses;
	}

	/**
	 * Inserts a new row in folderLocation for the current fields, records its id in the static
	 * pending id for Drafts or Outbox, and inserts each attachment under it. For Drafts the stored
	 * content is the quoted block or an empty string. For other folders it is bodyText, which
	 * sendEmail has already turned into HTML. Bcc is stored through setSummary and the encrypt
	 * flag through setSeen.
	 */
	public void saveMessage(String folderLocation) {
		if (!finishIfNotSignedIn()) {
			String accountEmail = accountPrefs.getEmailMap().get("email");

			if (attachments.size() > 0) {
				hasAttachments = true;
			}

			String toValue = normalizeAddresses(toField.getText().toString());
			String ccValue = normalizeAddresses(ccField.getText().toString());
			String time = String.valueOf(System.currentTimeMillis());
			String summary = messageField.getText().toString();
			String content = this.bodyText;

			if (folderLocation.equalsIgnoreCase("Drafts")) {
				if (quotedContent != null) {
					content = quotedContent;
				} else {
					content = "";
				}
			}

			String bccValue = normalizeAddresses(bccField.getText().toString());
			MessageHeader header = new MessageHeader(null, false,
					accountEmail, folderLocation, hasAttachments,
					false, false, true, toValue, subjectText,
					true, time,
					time, summary, content, false,
					0, ccValue, "", null);

			header.setIndex(accountId);
			header.setSummary(bccValue);
			header.setSeen(encryptEnabled);

			savedMessageId = mailDatabase.insertMessage(accountId, header);
			AppLogger.logInfo("NEWID2", String.valueOf(savedMessageId));
			if (folderLocation.equalsIgnoreCase("Drafts")) {
				ReceiveEmailFragment.PENDING_DRAFT_ID = String.valueOf(savedMessageId);
			} else if (folderLocation.equalsIgnoreCase("Outbox")) {
				ReceiveEmailFragment.PENDING_OUTBOX_ID = String.valueOf(savedMessageId);
			}

			// Attachment rows use the new row id, as a string, for their key.
			if (hasAttachments) {
				for (ServerSettings attachment : attachments) {
					mailDatabase.insertAttachment(String.valueOf(savedMessageId), attachment);
				}
			}

			// messageId now refers to the inserted row.
			messageId = (int) savedMessageId;
		}
	}

	/**
	 * Shows a three-second confirmation inside the content frame; taps on it go to
	 * SendClickListener along with the message handle.
	 */
	public void showSavedToast() {
		AppMsg.Style style = new AppMsg.Style(Color.WHITE, R.color.confirm);
		final AppMsg handler = AppMsg.makeText(this, getResources().getString(R.string.email_saved_in_drafts), style);
		View.OnClickListener listener = new SendClickListener(this, handler);
		handler.getView().setOnClickListener(listener);
		handler.setParent(R.id.content_frame);
		handler.setDuration(3000);
		handler.show();
	}

	/**
	 * Creates the message draft and saves it in the local database backup.
	 */
	public void saveDraft() {
		// All fields are read first so both branches store the same values. Without an original
		// message, the fields go through saveMessage into Drafts. With one, the original is
		// reused: if it came from a reply, forward or non-draft folder, it is inserted as a new
		// draft copy; if it is a draft being edited, it is updated in place and its attachment
		// rows are replaced.
		if (!finishIfNotSignedIn()) {
			subjectText = subjectField.getText().toString();
			bodyText = messageField.getText().toString();
			toText = toField.getText().toString();
			ccText = ccField.getText().toString();
			bccText = bccField.getText().toString();

			if (attachments.size() > 0) {
				hasAttachments = true;
			}

			if (originalMessage == null) {
				saveMessage("Drafts");
			} else {
				originalMessage.setSeen(encryptEnabled);
				originalMessage.setSubject(subjectText);
				originalMessage.setPreview(normalizeAddresses(toText));
				originalMessage.setSnippet(normalizeAddresses(ccText));
				originalMessage.setSummary(normalizeAddresses(bccText));
				originalMessage.setRead(true);
				// Both of these fields receive the current time in milliseconds.
				originalMessage.setCc(String.valueOf(System.currentTimeMillis()));
				originalMessage.setBcc(String.valueOf(System.currentTimeMillis()));

				// Either condition means the row is not a draft being edited, so a copy is made
				// with NO_ID and folder fields cleared instead of overwriting the source message.
				if (!editingDraft || !originalMessage.getReplyTo().equalsIgnoreCase("Drafts")) {
					originalMessage.setMessageNumber(NO_ID);
					originalMessage.setMimeType(null);
					originalMessage.setFolder(null);
					originalMessage.setReplyTo("Drafts");
					originalMessage.setDateText(bodyText);
					originalMessage.setAnswered(hasAttachments);

					savedMessageId = mailDatabase.insertMessage(accountId, originalMessage);

					ReceiveEmailFragment.PENDING_DRAFT_ID = String.valueOf(savedMessageId);

					AppLogger.logInfo("NEWID", String.valueOf(savedMessageId));
					if (hasAttachments) {
						for (ServerSettings attachment : attachments) {
							mailDatabase.insertAttachment(String.valueOf(savedMessageId), attachment);
						}
					}

					messageId = (int) savedMessageId;
				} else {
					originalMessage.setDateText(bodyText);
					// Keeps the quoted block as the stored content of the edited draft.
					originalMessage.setToAddress(quotedContent);
					originalMessage.setAnswered(hasAttachments);

					mailDatabase.updateMessage(originalMessage.getMessageNumber(), originalMessage);
					// Old attachment rows are removed before the current list is inserted, so
					// removed attachments disappear and none are doubled.
					mailDatabase.deleteAttachments(originalMessage.getMessageNumber());

					if (hasAttachments) {
						for (ServerSettings attachment : attachments) {
							mailDatabase.insertAttachment(String.valueOf(messageId), attachment);
						}
					}

					ReceiveEmailFragment.PENDING_DRAFT_ID = String.valueOf(originalMessage.getMessageNumber());
				}
			}

			// Both branches finish only when closeOnSave is set, which the save menu item does;
			// autosaves from onStop leave it false.
			if (composeType != null
					&& composeType.equalsIgnoreCase(TYPE_NEW_MESSAGE_PROFILE)) {
				if (closeOnSave) {
					finish();
				}
			} else {
				if (closeOnSave) {
					finish();
				}
			}

			Logger.getInstance().logError("ComposeFragment", "EMAIL_COMPOSE_SAVE_SUCCESS", "Saved successfully",
					"MASKINGID", AppSettings.getActivationKey());
		}
	}

	/**
	 * Request code 12 sends the chosen addresses to onActivityResult.
	 */
	public void openGroupSelection() {
		Intent intent = new Intent(this, GroupSelection.class);
		intent.putExtra("mode", 12);
		startActivityForResult(intent, 12);
	}

	/**
	 * Request 12 merges chosen addresses into the field picked by recipientFieldIndex, request 1
	 * attaches a picked file, and request 2 reads an Answer extra where 1 discards and 2 saves a
	 * draft. 0 or any other answer falls through to the final super call.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 12:
				if (data != null) {
					ArrayList<String> EmailList = data.getStringArrayListExtra("EMAIL_LIST");
					// The current field text is read first, so merged results keep what the user
					// already typed.
					toText = toField.getText().toString();
					ccText = ccField.getText().toString();
					bccText = bccField.getText().toString();
					if (EmailList != null) {
						switch (recipientFieldIndex) {
							case 0:
								toText = mergeAddresses(toText, EmailList);
								toField.setText(toText);
								break;
							case 1:
								ccText = mergeAddresses(ccText, EmailList);
								ccField.setText(ccText);
								break;
							case 2:
								bccText = mergeAddresses(bccText, EmailList);
								bccField.setText(bccText);
								break;
						}
					}
					AppLogger.logInfo("SIZE OF EMAIL LIST", "" + EmailList.size());
				}
				break;
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					// The URI of the selected file
					Uri uri = data.getData();
					if (uri != null) {
						addAttachment(uri, false, NO_ID, null);
					} else {
						runOnUiThread(new AttachErrorToast(this));
					}
				}
				break;
			case 2:
				int Answer = Integer.valueOf(data.getStringExtra("Answer"));

				switch (Answer) {
					case 0:
						break;
					case 1:
						//user chose discard
						finish();
						// Each handled answer calls super itself and returns early, skipping the
						// call at the end.
						super.onActivityResult(requestCode, resultCode, data);
						return;
					case 2:
						//user chose save
						saveDraft();
						showSavedToast();
						super.onActivityResult(requestCode, resultCode, data);
						return;
				}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back always goes through the change check instead of closing directly.
	 */
	@Override
	public void onBackPressed() {
		confirmDiscardOrExit();
	}

	/**
	 * Binds the views, prefills the signature and encrypt state from the account, and gives the
	 * three address fields a shared autocomplete of known recipients. It then fills the fields
	 * from the intent type and message id, and takes the draft snapshot last.
	 */
	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.getInstance().logError(TAG, "EMAIL_OPEN", "Create new email",
				"MASKINGID", AppSettings.getActivationKey());
		setContentView(R.layout.mail_fragment_compose);

		// Static flags may still hold values from an earlier compose screen, so they are cleared
		// before anything can trigger onStop.
		emailSent = false;
		closeOnSave = false;
		sendRequested = false;
		discarded = false;

		ActionBar actionBar = getSupportActionBar();
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setTitle(getResources().getString(R.string.compose));
		getSupportActionBar().setSubtitle((CharSequence) null);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		encryptIcon = (ImageView) findViewById(R.id.encrypt);
		unencryptIcon = (ImageView) findViewById(R.id.unencrypt);
		toField = (MultiAutoCompleteTextView) findViewById(R.id.txtEmail);
		subjectField = (EditText) findViewById(R.id.txtSubject);
		messageField = (EditText) findViewById(R.id.txtMessage);

		ccField = (MultiAutoCompleteTextView) findViewById(R.id.txtCC);
		bccField = (MultiAutoCompleteTextView) findViewById(R.id.txtBCC);
		TextView ccBcc = (TextView) findViewById(R.id.txtCcBcc);
		ccTab = (RelativeLayout) findViewById(R.id.tabCC);
		bccTab = (RelativeLayout) findViewById(R.id.tabBCC);
		ccBccTab = (RelativeLayout) findViewById(R.id.tabCcBcc);

		toContactButton = (ImageView) findViewById(R.id.composeContact);
		ccContactButton = (ImageView) findViewById(R.id.composeContactCC);
		bccContactButton = (ImageView) findViewById(R.id.composeContacBCC);

		final WebView quoteWV = (WebView) findViewById(R.id.Quote);
		attachmentList = (LinearLayout) findViewById(R.id.linear_listview);
		quoteWV.setVisibility(View.GONE);

		String emailValue;

		accountPrefs = AccountPrefs.getInstance(this);
		emailValue = accountPrefs.getEmailMap().get("email");
		mailDatabase = DatabaseHelper.getInstance(this);

		// The account is found by the stored email; its getPassword value is used as the signature
		// text below.
		accountId = mailDatabase.queryAccountId(emailValue);
		AccountConfig accountConfig = mailDatabase.getAccount(accountId);

		if (accountConfig != null
				&& accountConfig.getPassword() != null) {
			String signature = accountConfig.getPassword();

			// Two stock signature strings are replaced by the localized default signature.
			if (signature.equalsIgnoreCase("Kirim dari Sample Mail")
					|| signature.equalsIgnoreCase("Sent from Sample Mail")) {
				accountConfig.setPassword(getResources().getString(R.string.default_signature));
			}

			// Six blank lines come before the signature, so focusBody's cursor at position 0
			// leaves room to type above it.
			messageField.setText("\n\n\n\n\n\n" + accountConfig.getPassword());
			setEncryptIconState(accountConfig.isSecure());
		}

		// One adapter over previously used recipients serves all three fields; the comma tokenizer
		// makes each field suggest per address.
		ArrayList<String> emailList = mailDatabase.getRecipientAddresses();

		AppLogger.logInfo("How many emails sent", String.valueOf(emailList.size()));

		ArrayAdapter<String> emailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, emailList);
		toField.setAdapter(emailAdapter);
		ccField.setAdapter(emailAdapter);
		bccField.setAdapter(emailAdapter);
		toField.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		ccField.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		bccField.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();

			composeType = extras.getString("type");

			// Any launch with extras must supply a type; the profile type only prefills To with
			// the given address.
			if (composeType.equals(TYPE_NEW_MESSAGE_PROFILE)) {
				String email = extras.getString("emailFromProfile");
				toField.setText(email);
			} else {
				// Every other type loads message_id; its stored content becomes the quoted block,
				// decrypted when it holds the separator.
				messageId = extras.getInt("message_id");
				ReceiveEmailFragment.PENDING_DRAFT_ID = String.valueOf(messageId);

				originalMessage = mailDatabase.getMessage(messageId);

				if (originalMessage != null) {
					String toValue = originalMessage.getToAddress();

					if (toValue.contains(ATTACH_SEPARATOR)) {
						String[] keychainId = new String[]{ChatService.getCurrentJid(this)};
						FileCipher fileCipher = new FileCipher(this, keychainId, CipherAction.DECRYPT);
						// The same extraction as extractEncryptedPart but without completing a
						// truncated separator; when HTML conversion fails, the raw block is kept.
						String content = toValue.substring(toValue.indexOf(ATTACH_SEPARATOR), toValue.lastIndexOf(ATTACH_SEPARATOR) + ATTACH_SEPARATOR.length());

						try {
							content = Html.fromHtml(content).toString();
							AppLogger.logInfo("MessageDetailFragment", "ShowMessageDetails:encryptedContent:" + content.length());
						} catch (Exception e) {
							AppLogger.logError("MessageDetailFragment", "ShowMessageDetails:urlDecode:e:" + e);
						}

						fileCipher.loadKeyFromMessage(content);
						// The cipher's output after loading the block becomes the quoted HTML.
						quotedContent = fileCipher.getOutput();
					} else {
						quotedContent = toValue;
					}

					List<ServerSettings> messageAttachments = mailDatabase.getAttachments(String.valueOf(messageId));
					// Forwards honour a readable extra; other types always allow attachments.
					// Replies never copy attachments, forwards resolve them through
					// prepareAttachment, and drafts through resolveExistingAttachment.
					boolean readableAttachment = composeType.equals(TYPE_FORWARD) ? extras.getBoolean("readable") : true;

					if (readableAttachment && messageAttachments != null && messageAttachments.size() > 0) {
						if (!composeType.equals(TYPE_REPLY)
								&& !composeType.equals(TYPE_REPLY_ALL)) {

							for (int i = 0; i < messageAttachments.size(); i++) {
								addAttachment(null, composeType.equals(TYPE_FORWARD),
										messageId, messageAttachments.get(i));
							}
						}
					}

					// A draft restores every field from the slots saveDraft wrote, plus the quote
					// view and the encrypt state.
					if (composeType.equals(TYPE_DRAFT)) {
						editingDraft = true;
						subjectField.setText(originalMessage.getSubject());
						toField.setText(originalMessage.getPreview());
						ccField.setText(originalMessage.getSnippet());
						bccField.setText(originalMessage.getSummary());
						messageField.setText(originalMessage.getDateText());
						quoteWV.setVisibility(View.VISIBLE);
						quoteWV.loadData(quotedContent, "text/html; charset=UTF-8", null);

						setEncryptIconState(originalMessage.isSeen());
					}

					// The value read through getBcc is parsed with the first pattern and rewritten
					// in the second, a month, day, year and 12-hour time form, for the quote
					// header.
					String reformattedDate = TimeStampFormatter.getInstance().reformatDate(originalMessage.getBcc(), "EEE MMM dd HH:mm:ss zzzz yyyy", "MMM dd, yyyy hh:mm:ss a");

					// For a reply, the subject gets the re prefix, To gets the original sender,
					// and the quote gets a header of sender, date, recipients and subject, each
					// HTML-escaped.
					if (composeType.equals(TYPE_REPLY)) {
						subjectField.setText(getResources().getString(R.string.re) + originalMessage.getSubject());
						toField.setText((originalMessage.getSender()));
						String Original = "----------  " + getResources().getString(R.string.Original_message) + "  ----------";
						String originalfrom = getResources().getString(R.string.email_from_space) + htmlText(originalMessage.getSender()) + "<br>";
						String originaldate = getResources().getString(R.string.email_date_space) + htmlText(reformattedDate) + "<br>";
						String originalto = getResources().getString(R.string.email_to_space) + htmlText(originalMessage.getPreview()) + "<br>";
						String originalsub = getResources().getString(R.string.email_sub_space) + htmlText(originalMessage.getSubject());
						quotedContent = Original + "<br>" + originalfrom + originaldate + originalto + originalsub + "<br>" + quotedContent;

						quoteWV.setVisibility(View.VISIBLE);
						quoteWV.setVisibility(View.VISIBLE);
						quoteWV.loadData(quotedContent, "text/html; charset=UTF-8",
								null);

						focusBody();
						setToFieldExpanded(false);
					}

					if (composeType.equals(TYPE_REPLY_ALL)) {
						subjectField.setText(getResources().getString(R.string.re) + originalMessage.getSubject());

						String[] emailAdd = originalMessage.getPreview().split(",");
						String toWithoutAdd = "";

						// Drops every recipient whose text contains this account's email and
						// leaves a trailing comma. Example: sender s@z, recipients me@x,b@y and
						// account me@x give To s@z,b@y, with a final comma.
						for (String anEmailAdd : emailAdd) {
							if (!anEmailAdd.contains(emailValue)) {
								toWithoutAdd = toWithoutAdd + anEmailAdd + ",";
							}
						}

						toField.setText((originalMessage.getSender()) + "," + toWithoutAdd);
						ccField.setText(originalMessage.getSnippet());
						String Originalll = "----------  " + getResources().getString(R.string.Original_message) + "  ----------";
						String originalfromll = getResources().getString(R.string.email_from_space) + htmlText(originalMessage.getSender()) + "<br>";
						String originaldatell = getResources().getString(R.string.email_date_space) + htmlText(reformattedDate) + "<br>";
						String originaltoll = getResources().getString(R.string.email_to_space) + htmlText(originalMessage.getPreview()) + "<br>";
						String originalsubll = getResources().getString(R.string.email_sub_space) + htmlText(originalMessage.getSubject());
						quotedContent = Originalll + "<br>" + originalfromll + originaldatell + originaltoll + originalsubll + "<br>" + quotedContent;

						quoteWV.setVisibility(View.VISIBLE);
						quoteWV.setVisibility(View.VISIBLE);
						quoteWV.loadData(quotedContent, "text/html; charset=UTF-8",
								null);

						focusBody();
						setToFieldExpanded(false);
					}

					// For a forward, To stays empty and gets focus; the attachments were already
					// added above.
					if (composeType.equals(TYPE_FORWARD)) {
						subjectField.setText(getResources().getString(R.string.fwd) + originalMessage.getSubject());
						quoteWV.setVisibility(View.VISIBLE);
						String Originalff = "----------  " + getResources().getString(R.string.Forwarded_message) + "  ----------";
						String originalfromff = getResources().getString(R.string.email_from_space) + htmlText(originalMessage.getSender()) + "<br>";
						String originaldateff = getResources().getString(R.string.email_date_space) + htmlText(reformattedDate) + "<br>";
						String originaltoff = getResources().getString(R.string.email_to_space) + htmlText(originalMessage.getPreview()) + "<br>";
						String originalaubff = getResources().getString(R.string.email_sub_space) + htmlText(originalMessage.getSubject());
						quotedContent = Originalff + "<br>" + originalfromff + originaldateff + originaltoff + originalaubff + "<br>" + quotedContent;

						quoteWV.loadData(quotedContent, "text/html; charset=UTF-8",
								null);
						toField.requestFocus();
					}
				}
			}
		} else {
			// No extras means a blank new message: the cursor goes to the body and To is shown
			// with its contact button.
			focusBody();
			setToFieldExpanded(true);
		}

		ccBcc.setClickable(false);

		ccBccTab.setOnClickListener(new ShowFieldClickListener(this));
		toField.setOnFocusChangeListener(new SubjectFocusListener(this));
		ccField.setOnFocusChangeListener(new FieldFocusListener(this));
		bccTab.setOnClickListener(new FocusRequestClickListener(this));
		bccField.setOnFocusChangeListener(new BodyFocusListener(this));
		encryptIcon.setOnClickListener(new HideOptionsClickListener(this));
		unencryptIcon.setOnClickListener(new ShowOptionsClickListener(this));

		toContactButton.setOnClickListener(new ModeZeroClickListener(this));
		ccContactButton.setOnClickListener(new ModeOneClickListener(this));
		bccContactButton.setOnClickListener(new ModeTwoClickListener(this));

		// The snapshot is taken last, after prefilling, so only user edits count as changes.
		collectDraftFields();
	}

	/**
	 * Item ids 0, 1 and 2 map to attach, save and send in onOptionsItemSelected. Show-as-action
	 * value 6 combines SHOW_AS_ACTION_ALWAYS (2) and SHOW_AS_ACTION_WITH_TEXT (4).
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		menuItems = new MenuItem[3];
		menuItems[0] = menu.add(0, 0, 1, String.format(getResources().getString(R.string.attach)));
		menuItems[1] = menu.add(0, 1, 2, getResources().getString(R.string.save_size));
		menuItems[2] = menu.add(0, 2, 3, getResources().getString(R.string.dialog_send_size));
		menuItems[0].setShowAsAction(6);
		menuItems[1].setShowAsAction(6);
		menuItems[2].setShowAsAction(6);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Attach opens a system content chooser with request code 1, and a missing picker is ignored.
	 * Save marks the draft as explicitly saved and closes after saving. Send needs a connection,
	 * at least one address, and valid parses for To and any non-empty Cc and Bcc, then asks to
	 * confirm a blank subject before the size check. The method always returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				//click attachment here
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);

				try {
					startActivityForResult(
							Intent.createChooser(intent, getResources().getString(R.string.attach)),
							1);
				} catch (ActivityNotFoundException ex) {
					// No app installed to handle the intent - file explorer required
				}

				break;
			case 1:
				//click save here
				sendRequested = true;
				closeOnSave = true;
				saveDraft();
				showSavedToast();
				break;
			case 2:
				//click send here
				new ActivityLogger().logResume(getApplicationContext());
				NetworkChecker nc = new NetworkChecker(getApplicationContext());
				Boolean isOnline = nc.isConnected();
				if (isOnline) {
					sendAttempted = false;
					// Get the current value of the fields
					subjectText = subjectField.getText().toString();
					// Trimmed so fields holding only whitespace count as empty.
					toText = toField.getText().toString().trim();
					ccText = ccField.getText().toString().trim();
					bccText = bccField.getText().toString().trim();

					if (toText.equals("") && ccText.equals("")
							&& bccText.equals("")) {
						Validator.showInfoDialog(ComposeFragment.this,
								R.string.email_compose_no_address_warning);
						Logger.getInstance().logInfo("ComposeFragment", "EMAIL_COMPOSE_SEND_FAIL",
								"email_compose_no_address_warning", "MASKINGID",
								AppSettings.getActivationKey());
					} else {
						boolean error = false;

						// An empty To still parses to an empty array, which counts as valid when
						// Cc or Bcc holds the addresses.
						Address[] toAddresses = parseAddresses(toText);
						error = !areValidAddresses(toAddresses);
						//Only check the cc if it's not empty, meaning the user has cc'd someone
						if (!error && !ccText.equals("")) {
							Address[] ccAddresses = parseAddresses(ccText);
							//if an invalid address is found, set the error flag.
							//Otherwise, we want to keep the error flag as it was.
							error = !areValidAddresses(ccAddresses);
						}

						//Only check the bcc if it's not empty, meaning the user has bcc'd someone
						if (!error && !bccText.equals("")) {
							Address[] bccAddresses = parseAddresses(bccText);
							//if an invalid address is found, set the error flag.
							//Otherwise, we want to keep the error flag as it was.
							error = !areValidAddresses(bccAddresses);
						}

						if (error) {
							Validator.showInfoDialog(ComposeFragment.this,
									R.string.email_compose_wrong_emailaddress);
							Logger.getInstance().logInfo("ComposeFragment", "EMAIL_COMPOSE_SEND_FAIL",
									"Compose wrong emailaddress", "MASKINGID",
									AppSettings.getActivationKey());
						} else {
							// ask for confirmation before sending without a subject
							if (subjectText.trim().equals("")) {
								if (Validator.isActivityAlive(ComposeFragment.this)) {
									StatusDialogBuilder b = new StatusDialogBuilder(
											StatusDialogBuilder.TYPE_WARNING,
											ComposeFragment.this);
									b.setMessage(getResources()
											.getString(
													R.string.email_compose_nosubject_warning));
									b.setPositiveButton(
											R.string.dialog_send,
											new ConfirmClickListener(ComposeFragment.this));
									b.setNegativeButton(
											R.string.cancel,
											new NoSubjectCancelListener(
													ComposeFragment.this));
									b.show();
								}
							} else {
								sendWithSizeCheck();
							}
						}
					}
				} else {
					// No network connection...
					Validator.showInfoDialog(ComposeFragment.this,
							R.string.no_connection_message);
					Logger.getInstance().logInfo("ComposeFragment", "EMAIL_COMPOSE_SEND_FAIL",
							"No internet", "MASKINGID",
							AppSettings.getActivationKey());
				}
				break;
			case android.R.id.home:
				confirmDiscardOrExit();
				break;
		}

		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Deleting that row means an autosave from onStop does not remain as an extra copy once
	 * editing resumes; the next save inserts a fresh row. If SaveDialog reported result 1, the
	 * draft is saved, a toast is shown, the result is reset to 0 and the screen closes.
	 */
	@Override
	public void onResume() {
		if (savedMessageId != 0) {
			//remove the copy saved by the last saveMessage or saveDraft
			mailDatabase.deleteMessage((int) savedMessageId);
		}

		if (SaveDialog.result == 1) {
			AppLogger.logInfo("SAVE EMAIL", "TRUE");
			saveDraft();
			showSavedToast();

			//in any case, reset the result
			SaveDialog.result = 0;
			finish();
		}

		super.onResume();
	}

	/**
	 * Runs after super.onStop, so leaving by home or another app stores the current fields as a
	 * draft; saveDraft itself still skips in the reset state.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (!discarded) {
			//save unless discarded, saved or sent
			if (!sendRequested
					&& !emailSent) {
				AppLogger.logInfo("IS_SENT", "false");
				saveDraft();
			}
		}
	}

}
