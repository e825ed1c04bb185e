/*
 * Handles a tap on one attachment row. onClick checks the network, builds a key, and starts a
 * DownloadTask on a new thread unless that key is already in fragment.pendingIds. The task calls
 * back into this listener to show and dismiss the progress dialog, fetch the file, refresh the
 * thumbnail, and then save or open the result. The progressDialog and downloadTask fields are
 * shared with those runnables and with the dialog listeners. cancelDownload removes the pending
 * key so a later tap can retry.
 */
package enc.dallas.kryptonemail.fragment;

import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

import enc.dallas.kryptonemail.account.AttachmentManager;
import enc.dallas.kryptonemail.files.FileOpener;
import enc.dallas.kryptonemail.files.FileUtils;

import java.io.File;
import java.io.IOException;

import javax.mail.Message;

/**
 * Fetches one attachment on a worker thread, then saves a copy to Download when action is ACTION_SAVE and
 * opens it for any other value.
 */
class AttachmentClickListener implements View.OnClickListener {
	final MessageDetailFragment fragment;
	int attachmentIndex;
	ImageView imageView;
	/**
	 * Set in onClick and read by DownloadTask and cancelDownload to remove this attachment's entry
	 * from fragment.pendingIds.
	 */
	String downloadKey;
	enc.dallas.kryptonemail.model.MessageHeader folder;
	public static final int ACTION_VIEW = 1;
	public static final int ACTION_SAVE = 2;
	enc.dallas.kryptonemail.model.ServerSettings attachment;
	/**
	 * Built lazily on the UI thread by ShowProgressRunnable and reset to null by the Cancel
	 * button, so the next showProgress after a cancel builds a new dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the task started by the latest onClick; cancelDownload flags it and drops the
	 * reference.
	 */
	private DownloadTask downloadTask;
	int action;

	public AttachmentClickListener(MessageDetailFragment fragment,
			enc.dallas.kryptonemail.model.ServerSettings attachment,
			int attachmentIndex, ImageView imageView, enc.dallas.kryptonemail.model.MessageHeader folder, int action) {
		this.fragment = fragment;
		this.attachmentIndex = attachmentIndex;
		this.folder = folder;
		this.attachment = attachment;
		this.action = action;
		this.imageView = imageView;
	}

	/**
	 * Cuts at the last dot: "archive.tar.gz" gives "archive.tar", a name without a dot comes back
	 * unchanged, and ".bashrc" gives an empty string.
	 */
	private String stripExtension(String name) {
		int extensionIndex = name.lastIndexOf('.');
		if (extensionIndex > -1)
			return name.substring(0, extensionIndex);
		return name;
	}

	final void showProgress() {
		fragment.runOnUiThread(new ShowProgressRunnable(AttachmentClickListener.this));
	}

	/**
	 * Posts OpenFileRunnable, which loads the file's thumbnail into imageView on the UI thread; it
	 * launches no viewer.
	 */
	void showFileOnUiThread(File file) {
		fragment.runOnUiThread(new OpenFileRunnable(AttachmentClickListener.this, file));
	}

	/**
	 * Looks up the remote message by the current message's MIME type and downloads it into
	 * pathname only when both are non-null. DownloadTask detects any other outcome by checking
	 * whether the expected file exists.
	 */
	void saveEmbeddedMessage(String pathname, String filename, int index) {
		String mimeType = fragment.currentMessage.getMimeType();
		if (mimeType != null) {
			Message attachmentMessage = fragment.getRemoteMessage(mimeType);
			if (attachmentMessage != null) {
				saveMessageFile(attachmentMessage, pathname, filename, index);
			}
		}
	}

	/**
	 * Download exceptions are only printed, so callers learn of a failure only from the missing
	 * file.
	 */
	private void saveMessageFile(Message attachmentMessage, String pathname, String filename, int index) {
		if (fragment.currentMessage == null)
			return;
		if (attachmentMessage == null)
			return;
		AttachmentManager downloader = new AttachmentManager();
		try {
			downloader.downloadAttachment(attachmentMessage, (pathname + "/"), filename,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies source into the Download folder under a name that is not taken, and records the save
	 * in fragment.flags and fragment.labels at index; index must fall inside the arrays that
	 * LoadMessageBodyTask sizes to the attachment count. Returns true only when a copy was made.
	 */
	boolean saveAttachment(File source, String filename, int index) {
		boolean success = false;

		if (!source.exists() || !createDownloadFolder()) {
			fragment.showCantDecryptToast();
			return false;
		}

		File downloadFile = new File(downloadDirectory() + filename);
		// An earlier copy is reused only while its file still exists: the method then shows that
		// path and returns false. If the copy was deleted, a new one is made.
		if (this.fragment.flags[index]) {
			if (new File(downloadDirectory() + this.fragment.labels[index]).exists()) {
				this.fragment.showSavedIn(downloadDirectory() + this.fragment.labels[index]);
				return success;
			}
		}

		String forcedName = uniqueFileName(filename);
		try {
			downloadFile = new File(downloadDirectory() + forcedName);
			// The resolved path must lie under the Download directory; a filename whose "../"
			// segments lead elsewhere gets the same toast as a failed copy.
			if (!isInDownloadDirectory(downloadFile)) {
				this.fragment.showCantDecryptToast();
				return false;
			}
			FileUtils.copyFile(source, downloadFile);
			this.fragment.flags[index] = true;
			this.fragment.labels[index] = forcedName;
			this.fragment.showSavedIn(downloadFile.getPath());
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.fragment.showCantDecryptToast();
		}

		return success;
	}

	private boolean isInDownloadDirectory(File file) {
		try {
			// The trailing separator stops a sibling such as Download2 from passing the prefix
			// test. An IOException while resolving counts as outside.
			String base = new File(downloadDirectory()).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * If filename is free it is returned unchanged; otherwise -1, -2 and so on are inserted before
	 * the extension until a free name is found. With report.pdf and report-1.pdf present,
	 * "report.pdf" becomes "report-2.pdf". The name is only checked, not reserved.
	 */
	private String uniqueFileName(String filename) {
		String forcedName = filename;
		String downloadPath = downloadDirectory();
		String extension = FileUtils.getExtensionWithDot(forcedName);
		String fileNameWithoutExt = stripExtension(forcedName);
		File downloadFile = new File(downloadPath + forcedName);

		if (downloadFile.exists()) {
			int count = 0;
			do {
				count++;
				String suffix = "-" + String.valueOf(count);
				forcedName = fileNameWithoutExt + suffix + extension;
				downloadFile = new File(downloadPath + forcedName);
			} while (downloadFile.exists());

		}

		return forcedName;
	}

	/**
	 * Called from ProgressCancelListener. It flags the task so it stops after its fetch, clears
	 * the pending key so the attachment can be tapped again, and asks AttachmentManager to stop
	 * the transfer for the getHost() path.
	 */
	final void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel();
			downloadTask = null;
		}
		fragment.pendingIds.remove(downloadKey);
		AttachmentManager.cancelDownload(new File(attachment.getHost()));
	}

	void openFile(File file) {
		if (!file.exists()) {
			fragment.showStringResource(R.string.not_found);
			return;
		}
		try {
			FileOpener.openFile(fragment, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void dismissProgress() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			fragment.runOnUiThread(new DismissProgressRunnable(AttachmentClickListener.this));
		}
	}

	final void createDownloadDirs() {
		File file = new File(FileUtils.getImageDirectory(folder));
		if (!file.exists()) {
			file.mkdirs();
		}
		file = new File(FileUtils.getCopyDirectory(folder));
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * mkdir returns true only when it creates the folder, so isDirectory covers a folder that
	 * already exists; false means neither holds.
	 */
	private boolean createDownloadFolder() {
		File file = new File(Environment.getExternalStorageDirectory() + "/Download");
		return ((file.mkdir()) || (file.isDirectory()));
	}

	private String downloadDirectory() {
		return Environment.getExternalStorageDirectory() + "/Download/";
	}

	@Override
	public void onClick(View view) {
		if (!Validator.isNetworkConnected(fragment.getApplicationContext())) {
			fragment.showNoConnection();
			return;
		}

		// The key is the decimal string of the integer sum: account 7 with index 2 gives "9".
		downloadKey = String.valueOf(attachment.getAccountId() + attachmentIndex);
		// Skip attachments that are already being downloaded
		if (!fragment.pendingIds.contains(downloadKey)) {
			fragment.pendingIds.add(downloadKey);
			downloadTask = new DownloadTask(AttachmentClickListener.this);
			new Thread(downloadTask).start();
		}
	}
}
