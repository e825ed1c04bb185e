/*
 * Runnable that AttachmentClickListener.onClick starts on its own thread. It resolves a local file
 * for the attachment, downloading and decrypting it when needed, then saves or opens it through
 * the owner. At the end it clears the owner's pending key. The cancelled flag is volatile because
 * cancel runs on the UI thread while run is in progress.
 */
package enc.dallas.kryptonemail.fragment;

import com.rensario.encchat.app.Validator;

import enc.dallas.kryptonemail.account.MailTextUtils;
import enc.dallas.kryptonemail.files.FileUtils;

import java.io.File;

class DownloadTask implements Runnable {
  final AttachmentClickListener owner;
  private volatile boolean cancelled;

  DownloadTask(AttachmentClickListener owner) {
     this.owner = owner;
     this.cancelled = false;
  }

  /**
   * A null or zero-length file counts as not yet downloaded.
   */
  private boolean hasContent(File source) {
    return (source != null) && (source.length() > 0L);
  }

  private File resolveAttachmentFile() {
    String attachmentPathname = this.owner.attachment.getHost();
    File attachmentFile = new File(attachmentPathname);
    String currentFolderName = this.owner.folder.getReplyTo();
    // Attachments in Outbox and Sent are used only if the local file exists; they are never
    // fetched or decrypted.
    boolean isOutgoingFolder = (currentFolderName.equals("Outbox")) || (currentFolderName.equals("Sent"));
    if (isOutgoingFolder) {
      if (!attachmentFile.exists()) {
        this.owner.fragment.showNotFound();
        return null;
      }
    } else {
      boolean shouldDelete = false;
      if (!hasContent(attachmentFile)) {
        attachmentFile = fetchAttachment();
        // A cancel during the fetch ends here without a message; cancelDownload has already
        // cleared the key.
        if (this.cancelled) {
          return null;
        }
        shouldDelete = true;
        if (!attachmentFile.exists()) {
          this.owner.fragment.showConnectedMessage();
          return null;
        }
      }
      if (!Validator.isNetworkConnected(this.owner.fragment)) {
        return null;
      }
      // For readable messages, a decrypted copy at getDecryptedPath is reused if present.
      // Otherwise the file is decrypted, and a null result shows the cannot-decrypt message.
      if (this.owner.fragment.readable) {
        String key = FileUtils.getDecryptedPath(this.owner.attachment.getUsername());
        File decryptedFile = new File(key);
        if (decryptedFile.exists()) {
          return decryptedFile;
        }
        String decryptedPath = MailTextUtils.decryptMessageFile(attachmentFile, this.owner.folder, this.owner.fragment);
        if (decryptedPath == null) {
          decryptedFile.delete();
          this.owner.fragment.showCantDecrypt();
          return null;
        }
        attachmentFile = new File(decryptedPath);
        shouldDelete = true;
      }
      // True when this run fetched or decrypted the file, so the row's thumbnail is refreshed only
      // for newly produced files.
      if (shouldDelete) {
        this.owner.showFileOnUiThread(attachmentFile);
      }
    }
    return attachmentFile;
  }

  private File fetchAttachment() {
    this.owner.showProgress();
    this.owner.createDownloadDirs();
    String pathname = FileUtils.getImageDirectory(this.owner.folder);
    String filename = this.owner.attachment.getUsername();
    int accountId = this.owner.attachment.getAccountId();
    this.owner.saveEmbeddedMessage(pathname, filename, accountId);
    if (!this.cancelled) {
      this.owner.dismissProgress();
    }
    // Returns the path the download should have written; callers check exists() because
    // saveEmbeddedMessage reports no failure.
    return new File(FileUtils.getImagePath(this.owner.folder, filename));
  }

  public void cancel() {
     this.cancelled = true;
  }

  @Override
  public void run() {
    File select = resolveAttachmentFile();
    if (select != null) {
    	
      // ACTION_SAVE saves a copy; every other action opens the file.
      if (this.owner.action == AttachmentClickListener.ACTION_SAVE) {
        String filename = MessageDetailFragment.getAttachmentName(this.owner.attachment);
        this.owner.saveAttachment(select, filename, this.owner.attachmentIndex);
      } else {
        this.owner.openFile(select);
      }
    }
    // Runs on every outcome, including a null file, so the attachment can be tapped again.
    this.owner.fragment.pendingIds.remove(this.owner.downloadKey);
  }
}
