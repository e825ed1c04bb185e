package com.rensario.encchat.model2;

import android.graphics.Bitmap;

import com.rensario.encchat.ui.pro.TimeStampFormatter;

import org.json.JSONObject;

/**
 * One row of jz_files: a photo, video, audio or other file sent or received in a conversation.
 * The callers read the same columns under several names; the constructor fills each of them.
 */
public class MediaItem {

    /** ID */
    public String mediaId;
    /** JID of the conversation */
    public String jid;
    public String ownerJid;
    public String senderJid;
    /** TYPE (10 photo, 31 video, ...) */
    public String type;
    public String dataType;
    /** FILE_ID */
    public String fileId;
    public String key;
    /** FILENAME_ORI */
    public String originalName;
    /** FILENAME_SYS: the file's name on the device */
    public String fileName;
    public String storedName;
    public String systemFileName;
    public String refId;
    /** filePath: FILENAME_SYS again, the name the gallery pages open; folder, folderName: FILEPATH_SYS, the folder under DataAccessUtil.ROOT_DIR */
    public String filePath;
    public String folder;
    public String folderName;
    /** THUMBNAIL_NAME_SYS */
    public String thumbName;
    public String thumbnailName;
    /** TIMESTAMP */
    public String timestamp;
    public String timeText;
    /** JSONDATA */
    public String jsonData;
    /** FILENAME_server, DOWNLOAD_URL_server, FILESIZE_server, MIME_TYPE_server */
    public String serverName;
    public String fileUrl;
    public String fileSize;
    public String mimeType;
    public String other1;
    public String other2;
    /** OTHER3: "DELETED" once the file is removed from the gallery */
    public String status;
    /** A decoded thumbnail, when one is cached */
    public Bitmap thumbnail;

    public MediaItem(String id, String jid, String type, String fileNameOri, String fileNameSys,
                     String filePathSys, String thumbnailNameSys, String timestamp, String jsonData,
                     String fileNameServer, String downloadUrl, String fileSize, String mimeType,
                     String other1, String other2, String other3, String fileId) {
        this.mediaId = id;
        this.jid = jid;
        this.ownerJid = jid;
        this.senderJid = jid;
        this.type = type;
        this.dataType = type;
        this.originalName = fileNameOri;
        this.fileName = fileNameSys;
        this.storedName = fileNameSys;
        this.systemFileName = fileNameSys;
        this.refId = fileNameSys;
        this.filePath = fileNameSys;
        this.folder = filePathSys;
        this.folderName = filePathSys;
        this.thumbName = thumbnailNameSys;
        this.thumbnailName = thumbnailNameSys;
        this.timestamp = timestamp;
        this.timeText = formatTime(timestamp);
        this.jsonData = jsonData;
        this.serverName = fileNameServer;
        this.fileUrl = downloadUrl;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
        this.other1 = other1;
        this.other2 = other2;
        this.status = other3;
        this.fileId = fileId;
        this.key = fileId;
    }

    /**
     * TIMESTAMP (milliseconds) as the media viewer shows it, e.g. "Dec-16-2026 12:09"; any other
     * text as it is.
     */
    private static String formatTime(String timestamp) {
        try {
            return TimeStampFormatter.getInstance().formatMillis(Long.parseLong(timestamp), TimeStampFormatter.PATTERN_DATE_MINUTE);
        } catch (RuntimeException e) {
            return timestamp;
        }
    }

    /**
     * True for a file this user sent (FROM_ME "1" in the message JSON kept in JSONDATA).
     */
    public boolean isMine() {
        try {
            return "1".equals(new JSONObject(jsonData).optString("FROM_ME"));
        } catch (Exception e) {
            return false;
        }
    }
}
