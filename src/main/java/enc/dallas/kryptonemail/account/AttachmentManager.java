/*
 * Turns the parts of a multipart mail message into saved files and ServerSettings records that
 * carry each file's content type, name, size and path. collectAttachments walks the parts and
 * builds a record per named part through buildAttachment, which gives each file a name made of a
 * per-name index, the name, and a marked timestamp. downloadAttachment later reverses that name
 * with getOriginalName and parseIndex to find the same part again. Downloads started with local
 * set are kept in two static lists so that cancelAllDownloads and cancelDownload can stop them
 * from another thread.
 */
package enc.dallas.kryptonemail.account;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;

import com.rensario.encchat.util.AppLogger;
import enc.dallas.kryptonemail.files.FileUtils;
import enc.dallas.kryptonemail.model.MessageHeader;
import enc.dallas.kryptonemail.model.ServerSettings;

public class AttachmentManager {

  private static final String TAG = AttachmentManager.class.getSimpleName();

  /**
   * Downloads from collectAttachments with local set; all access is synchronized on the list
   * itself.
   */
  private static LinkedList<AttachmentDownloader> ACTIVE_DOWNLOADS = new LinkedList<>();
  /**
   * Single downloads from downloadAttachment with local set, matched by path in cancelDownload.
   */
  private static LinkedList<AttachmentDownloader> ACTIVE_SINGLE_DOWNLOADS = new LinkedList<>();

  private static final String ATTACHED_MESSAGE_NAME = "Attached Message.eml";
  private static final String EML_EXTENSION = ".eml";
  private static final String ATTACHED_FILE_NAME = "Attached File";
  /**
   * Regex class of the path separators plus quote, star, question mark, colon and pipe.
   */
  private static final String INVALID_FILENAME_CHARS = "[/\\\\\"*?:|]";
  private static final String PATH_SEPARATOR_CHARS = "[/\\\\]";

  private static final String SEPARATOR = "_";

  // Markers enclosing the timestamp that keeps saved file names unique
  private static final String START_MARK = "ujhtsdegb";
  private static final String END_MARK = "ujhtsdege";

  /**
   * Saves the part first when download is set, and throws IOException if that fails, so no record
   * is built for a missing file. The record stores the content type in securityMode, the saved
   * name in username, the part size in port and the full path in host.
   */
  private ServerSettings buildAttachment(String acceptedName, String dir,
                                         Hashtable<String, Integer> existingNames, MimeBodyPart part,
                                         boolean local, boolean download) throws IOException, MessagingException {
    String uniqueName = uniqueFileName(acceptedName, existingNames);
    String filePath = dir + uniqueName;
    if (download) {
      boolean downloaded = downloadPart(part, filePath, local);
      if (!downloaded) {
        throw new IOException("Download attachment fail");
      }
    }
    String contentType = part.getContentType();
    // Drops parameters such as charset, so "text/plain; charset=UTF-8" becomes "text/plain".
    String cleanContentType = contentType.contains(";") ? contentType.split(";")[0] : contentType;
    ServerSettings attachment = new ServerSettings();
    attachment.setSecurityMode(cleanContentType);
    attachment.setAuthMethod("attachments");
    attachment.setUsername(uniqueName);
    attachment.setPort(part.getSize());
    attachment.setHost(filePath);
    return attachment;
  }

  /**
   * Undoes the naming of uniqueFileName: for "1_report" + START_MARK + "123" + END_MARK + ".pdf",
   * everything up to the first underscore is cut and the markers with the time between them are
   * removed, giving "report.pdf". A name with no underscore is returned unchanged.
   */
  public static String getOriginalName(String savedName) {
    int separatorPosition = savedName.indexOf(SEPARATOR.charAt(0));
    String name = savedName;
    if (separatorPosition > -1) {
      name = removeMarkers(savedName.substring(separatorPosition + 1));
    }
    return name;
  }

  public static String prefixWithIndex(String attachmentName, int index) {
    return String.valueOf(index) + SEPARATOR + attachmentName;
  }

  /**
   * existingNames counts repeats of each accepted name within one message, so the first "a.pdf"
   * gets index 0 and the second gets index 1. downloadAttachment relies on this count.
   */
  private String uniqueFileName(String acceptedName, Hashtable<String, Integer> existingNames) {
    if (existingNames.containsKey(acceptedName)) {
      existingNames.put(acceptedName, existingNames.get(acceptedName) + 1);
    } else {
      existingNames.put(acceptedName, 0);
    }
    return buildUniqueName(prefixWithIndex(acceptedName, existingNames.get(acceptedName)));
  }

  /**
   * Returns an empty string for parts that are neither attached messages nor have an "attachment"
   * disposition; callers skip such parts.
   */
  private String getAttachmentFileName(MimeBodyPart part) throws MessagingException {
    String fileName = "";
    if (part.isMimeType("MESSAGE/RFC822")) {
      fileName = resolveFileName(part, ATTACHED_MESSAGE_NAME);
      if (!fileName.contains(".")) {
        fileName += EML_EXTENSION;
      }
    } else if ("attachment".equalsIgnoreCase(part.getDisposition())) {
      fileName = resolveFileName(part, ATTACHED_FILE_NAME);
    }
    return fileName;
  }

  private String resolveFileName(MimeBodyPart part, String fallbackName) throws MessagingException {
    String rawName = part.getFileName();
    if (rawName == null || rawName.isEmpty()) {
      rawName = fallbackName;
    }
    String decodedName = EmailUtils.decodeHeader(rawName);
    // Path separators are always replaced, so a name cannot put the file in a subdirectory of dir.
    decodedName = decodedName.replaceAll(PATH_SEPARATOR_CHARS, "_");
    // The other listed characters are replaced only when a test file with this name cannot be
    // created in the temp directory.
    if (!canCreateFile(decodedName)) {
      decodedName = decodedName.replaceAll(INVALID_FILENAME_CHARS, "_");
    }
    return decodedName;
  }

  /**
   * Opens the folder before reading content, because message content is read through the folder.
   * dir is joined to file names without a separator, so it must end with one.
   */
  private List<ServerSettings> collectAttachments(Message message, MessageHeader info, String dir,
                                                  boolean download, boolean local)
          throws IOException, MessagingException {
    List<ServerSettings> attachments = new ArrayList<>();
    openFolder(message);
    new File(dir).mkdirs();
    Multipart multipart = null;
    int count = 0;
    if (message.isMimeType("multipart/*")) {
      multipart = (Multipart) message.getContent();
      if (multipart != null) {
        count = multipart.getCount();
      }
    }
    if (count > 0) {
      Hashtable<String, Integer> existingNames = new Hashtable<>();
      for (int i = 0; i < count; i++) {
        MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(i);
        String acceptedName = getAttachmentFileName(part);
        if (acceptedName.isEmpty()) {
          continue;
        }
        attachments.add(buildAttachment(acceptedName, dir, existingNames, part, local, download));
      }
    }
    return attachments;
  }

  /**
   * Copies the list under the lock so that cancel() runs without holding it. The entries are then
   * removed one at a time.
   */
  public static void cancelAllDownloads() {
    ArrayList<AttachmentDownloader> copy = new ArrayList<>();
    synchronized (ACTIVE_DOWNLOADS) {
      copy.addAll(ACTIVE_DOWNLOADS);
    }
    AppLogger.logInfo(
            AttachmentManager.class.getSimpleName(),
            "attemp to cancel downloading " + copy.size());
    for (AttachmentDownloader downloader : copy) {
      downloader.cancel();
      synchronized (ACTIVE_DOWNLOADS) {
        ACTIVE_DOWNLOADS.remove(downloader);
      }
    }
  }

  /**
   * Cancels each registered single download whose path equals the file's path; a null file does
   * nothing.
   */
  public static void cancelDownload(File file) {
    if (file != null) {
      AppLogger.logDebug(TAG, "Cancel single download: " + file.getPath());
      ArrayList<AttachmentDownloader> copy = new ArrayList<>();
      synchronized (ACTIVE_SINGLE_DOWNLOADS) {
        copy.addAll(ACTIVE_SINGLE_DOWNLOADS);
      }
      for (AttachmentDownloader downloader : copy) {
        if (downloader.getPath().equals(file.getPath())) {
          downloader.cancel();
        }
      }
    }
  }

  /**
   * With local set, the downloader is registered while start() runs and removed once it returns,
   * so it can be cancelled meanwhile.
   */
  private boolean downloadPart(MimeBodyPart part, String filePath, boolean local) {
    AttachmentDownloader downloader = new AttachmentDownloader(part, filePath);
    if (local) {
      synchronized (ACTIVE_DOWNLOADS) {
        ACTIVE_DOWNLOADS.add(downloader);
      }
    }
    boolean downloaded = downloader.start();
    if (local) {
      synchronized (ACTIVE_DOWNLOADS) {
        ACTIVE_DOWNLOADS.remove(downloader);
      }
    }
    return downloaded;
  }

  /**
   * Reads the number before the first underscore, so "2_report.pdf" gives 2. A missing underscore
   * or a non-numeric prefix throws inside the try and gives 0.
   */
  public static int parseIndex(String markedName) {
    int index = 0;
    try {
      String raw =
              markedName.substring(0, markedName.indexOf(SEPARATOR.charAt(0)));
      index = Integer.parseInt(raw);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return index;
  }

  private void openFolder(Message message) throws MessagingException {
    Folder folder = message.getFolder();
    if (!folder.isOpen()) {
      folder.open(Folder.READ_ONLY);
    }
  }

  /**
   * Returns true whenever createNewFile does not throw, even if the file already existed. The file
   * is deleted only when this call created it.
   */
  private boolean canCreateFile(String name) {
    File tempFile = new File(FileUtils.getTempDirectory() + "/" + name);
    boolean created = false;
    try {
      created = tempFile.createNewFile();
      return true;
    } catch (IOException e) {
      AppLogger.logException(TAG, e);
      return false;
    } finally {
      if (created) {
        tempFile.delete();
      }
    }
  }

  /**
   * The marked timestamp goes between the base name and the extension, so "0_a.pdf" becomes "0_a"
   * + START_MARK + millis + END_MARK + ".pdf" and keeps its extension.
   */
  private String buildUniqueName(String baseName) {
    String extension = FileUtils.getExtensionWithDot(baseName);
    String base = stripExtension(baseName);
    String timestamp = START_MARK + System.currentTimeMillis() + END_MARK;
    return base + timestamp + extension;
  }

  private static String removeMarkers(String name) {
    String result = name;
    int start = result.indexOf(START_MARK);
    int end = result.indexOf(END_MARK);
    // Both markers must be present in order; otherwise the name is left as is.
    if (start > -1 && end > start) {
      result = result.substring(0, start) + result.substring(end + END_MARK.length());
    }
    return result;
  }

  /**
   * Cuts at the last dot, so "a.tar.gz" becomes "a.tar"; a name without a dot is unchanged.
   */
  private String stripExtension(String fileName) {
    int dotIndex = fileName.lastIndexOf(".");
    if (dotIndex > -1) {
      fileName = fileName.substring(0, dotIndex);
    }
    return fileName;
  }

  /**
   * Returns null when the folder cannot be opened, no part matches, or the download fails. Errors
   * while reading the multipart leave count at 0.
   */
  public ServerSettings downloadAttachment(Message message, String dir, String attachmentName,
                                           boolean local) throws MessagingException {
    ServerSettings attachment = null;

    Folder folder = message.getFolder();
    if (!folder.isOpen()) {
      try {
        folder.open(Folder.READ_ONLY);
      } catch (MessagingException e) {
        e.printStackTrace();
        return attachment;
      } catch (Exception e) {
        e.printStackTrace();
        return attachment;
      }
    }

    Multipart multipart = null;
    int count = 0;
    if (message.isMimeType("multipart/*")) {
      try {
        multipart = (Multipart) message.getContent();
        if (multipart != null) {
          count = multipart.getCount();
        }
      } catch (IOException | MessagingException e) {
        multipart = null;
      }
    }

    // attachmentName is a saved name from collectAttachments; these two calls recover the accepted
    // name and the repeat index that uniqueFileName gave it.
    String requestedName = getOriginalName(attachmentName);
    int requestedIndex = parseIndex(attachmentName);
    if (count > 0) {
      int matchIndex = 0;
      for (int i = 0; i < count; i++) {
        MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(i);
        // Only parts that the collection step lists take part in the matching.
        String acceptedName = getAttachmentFileName(part);
        if (acceptedName.isEmpty()) {
          continue;
        }
        if (!requestedName.equals(acceptedName)) {
          continue;
        }
        // matchIndex counts parts with the same accepted name in the same order uniqueFileName
        // did. The part whose count reaches the saved index is the one that got this saved name.
        if (matchIndex >= requestedIndex) {
          // The saved name is reused as is, so the file lands at the path the earlier record
          // stored in host.
          String filePath = dir + attachmentName;
          boolean downloaded;
          AttachmentDownloader downloader = new AttachmentDownloader(part, filePath);
          if (local) {
            synchronized (ACTIVE_SINGLE_DOWNLOADS) {
              ACTIVE_SINGLE_DOWNLOADS.add(downloader);
            }
          }
          downloaded = downloader.start();
          if (local) {
            synchronized (ACTIVE_SINGLE_DOWNLOADS) {
              ACTIVE_SINGLE_DOWNLOADS.remove(downloader);
            }
          }
          if (downloaded) {
            attachment = new ServerSettings();
            String contentType = part.getContentType();
            String cleanContentType =
                    contentType.contains(";") ? contentType.split(";")[0] : contentType;
            attachment.setSecurityMode(cleanContentType);
            attachment.setAuthMethod("attachments");
            attachment.setUsername(attachmentName);
            attachment.setPort(part.getSize());
            attachment.setHost(dir + attachmentName);
          }
          // Returns on the first part that reaches the index, whether or not the download worked.
          return attachment;
        }
        matchIndex++;
      }
    }
    return attachment;
  }

  public List<ServerSettings> fetchAttachments(Message message, MessageHeader info, String dir)
          throws IOException, MessagingException {
    // Downloads every named part and registers each download for cancelAllDownloads.
    return collectAttachments(message, info, dir, true, true);
  }

  /**
   * Counts only parts with an "attachment" disposition, unlike getAttachmentFileName, which also
   * accepts attached messages. Errors while opening or reading give false.
   */
  public boolean hasAttachments(Message message) throws MessagingException {
    Folder folder = message.getFolder();
    if (!folder.isOpen()) {
      try {
        folder.open(Folder.READ_ONLY);
      } catch (MessagingException e) {
        e.printStackTrace();
        return false;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    if (message.isMimeType("multipart/*")) {
      try {
        Multipart multipart = (Multipart) message.getContent();
        for (int i = 0; i < multipart.getCount(); i++) {
          MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(i);
          if ("attachment".equalsIgnoreCase(part.getDisposition())) {
            AppLogger.logInfo("HAS ATTACHMENT", "This message has attachments");
            return true;
          }
        }
      } catch (IOException | MessagingException ignored) {
      }
    }
    return false;
  }

  public List<ServerSettings> fetchAttachmentsNoVerify(Message message, MessageHeader info,
                                                       String dir) throws IOException, MessagingException {
    // Downloads like fetchAttachments but without registering the downloads, so cancelAllDownloads
    // cannot reach them.
    return collectAttachments(message, info, dir, true, false);
  }

  public List<ServerSettings> peekAttachments(Message message, MessageHeader info, String dir)
          throws IOException, MessagingException {
    // Builds the records with unique names and paths but saves no files; they can be fetched later
    // through downloadAttachment.
    return collectAttachments(message, info, dir, false, false);
  }

}
