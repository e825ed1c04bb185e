/*
 * Handles the video side of chat media: local storage paths, thumbnails with a play icon, fetching
 * a received video into local storage, and turning a server upload reply into an outgoing video
 * message. The static helpers share the folder DataAccessUtil.ROOT_DIR + "EncChat Video/" under
 * external storage and the video_tb/ thumbnail folder, and they record files through DbFacade.
 * Instances do asynchronous work: the three-argument constructor starts a VideoWaitTask and
 * loadThumbnailAsync starts a VideoThumbnailTask. Both report back through the empty hooks
 * onFileReady, onThumbnailLoaded and onLoadFailed, which run on those worker threads.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.ec.encchat.util.file.UploadDownloadService;
import com.rensario.ec.encchat.util.img.ImageReducer;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class VideoProcessor {
    public static final int MODE_8 = 8;
    public static final int MODE_9 = 9;
    public static final int MODE_10 = 10;
    public static final int MODE_11 = 11;
    public static final int MODE_20 = 20;
    public static final int MODE_21 = 21;
    public static final int MODE_22 = 22;
    public static final int MODE_31 = 31;
    public static final int MODE_32 = 32;
    public static final int MODE_41 = 41;
    /**
     * 1800000 ms is 30 minutes; VideoWaitTask compares the age of a file's stored timestamp
     * against it.
     */
    public static final long THUMB_WAIT_TIMEOUT_MS = 1800000;

    public VideoProcessor() {
    }

    /**
     * The wait starts on its own thread as soon as the object is built, so onFileReady or
     * onLoadFailed may arrive on that thread at any later point.
     */
    public VideoProcessor(Context ctx, String path, String key) {
        AppLogger.logInfo("VideoProcessor", "loadTheFile");
        new Thread(new VideoWaitTask(this, ctx, path, key)).start();
    }

    /**
     * With no database mapping for name the answer is false. With a mapping, the mapped system
     * file name is looked up in the EncChat Video folder on external storage.
     */
    public boolean checkFileExists(Context context, String name) {
        AppLogger.logInfo("VideoProcessor", "checkFileExists:" + name);
        if (DbFacade.getSystemFileName(context, name) == null) {
            return false;
        }
        String cText = DbFacade.getSystemFileName(context, name);
        if (cText == null) {
            cText = name;
        }
        return new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Video/" + cText).exists();
    }

    private static String getRotation(String path) {
        String rotation;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            String attribute = exifInterface.getAttribute("Orientation");
            if (attribute != null) {
                rotation = attribute.equals("1") ? "0" : attribute.equals("3") ? "180" : attribute.equals("6") ? "90" : attribute.equals("8") ? "270" : "";
            } else {
                rotation = "0";
            }
            return rotation;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Thumbnail kind 1 is MINI_KIND. The frame is copied into a new bitmap of the same size and
     * config so a Canvas can draw on it, and the play icon is drawn at its own size in the centre.
     * For example, a 512x384 frame with a 64x64 icon puts the icon at (224, 160). Returns null
     * when no frame can be taken.
     */
    public static Bitmap getThumbnailWithPlayIcon(Context context, String videoPath) {
        Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
        if (createVideoThumbnail != null) {
            Bitmap createBitmap = Bitmap.createBitmap(createVideoThumbnail.getWidth(), createVideoThumbnail.getHeight(), createVideoThumbnail.getConfig());
            Canvas canvas = new Canvas(createBitmap);
            canvas.drawBitmap(createVideoThumbnail, new Matrix(), null);
            Bitmap thumbPlayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.v_play_mini);
            canvas.drawBitmap(thumbPlayIcon, (float) ((createBitmap.getWidth() / 2) - (thumbPlayIcon.getWidth() / 2)), (float) ((createBitmap.getHeight() / 2) - (thumbPlayIcon.getHeight() / 2)), null);
            AppLogger.logInfo("VideoProcessor", "getThumbnailWithPlayIcon111:" + canvas.getWidth() + ":" + canvas.getHeight());
            return createBitmap;
        }
        return null;
    }

    /**
     * Keeps the smaller requested side and recomputes the other from the source aspect ratio;
     * equal targets are used as given. Example: a 100x50 bitmap with targets 40x80 gets height
     * round(40 * 0.5) = 20, so the result is 40x20.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // keep the aspect ratio along the larger requested side
        if (targetWidth < targetHeight) {
            targetHeight = Math.round(((float) targetWidth) * (((float) height) / ((float) width)));
        } else if (targetHeight < targetWidth) {
            targetWidth = Math.round(((float) targetHeight) * (((float) width) / ((float) height)));
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * A null frame falls back to the bundled chat video icon, while an exception gives null, so
     * callers can get either.
     */
    public static Bitmap getThumnailFromPath(String path) {
        try {
            Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(path, 1);
            if (createVideoThumbnail == null) {
                return BitmapFactory.decodeResource(KryptoApplication.getInstance().getResources(), R.drawable.chat_bubble_icon_video);
            }
            return createVideoThumbnail;
        } catch (Exception e) {
            AppLogger.logError("VideoProcessor", "getThumnailFromPath:e:" + e);
            return null;
        }
    }

    /**
     * Cuts at the last dot only when that dot is past position 0: "a.b.mp4" gives "a.b", while
     * ".mp4" and "clip" come back unchanged.
     */
    static String stripExtension(String name) {
        int lastIndexOf = name.lastIndexOf('.');
        if (lastIndexOf > 0) {
            return name.substring(0, lastIndexOf);
        }
        return name;
    }

    /**
     * This path is relative to external storage; absoluteVideoPath below adds the storage root to
     * the same path.
     */
    public static String localVideoPath(String fileName) {
        return DataAccessUtil.ROOT_DIR + "EncChat Video/" + fileName;
    }

    public static String absoluteVideoPath(String fileName) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + fileName;
    }

    /**
     * Downloads the video at message.fileUrl into the EncChat Video folder and returns its local
     * file name, or null after five failed attempts. A name already known for that URL is reused
     * and its timestamp refreshed. Otherwise a new VID_<millis>.mp4 name is recorded first,
     * together with a thumbnail stored under the name without its extension.
     */
    public static String uploadVideo(Context context, ChatMessage message, String chatId) {
        String cText = DbFacade.getFileNameByUrl(context, message.fileUrl);
        if (cText != null) {
            DbFacade.updateFileTimestamp(context, cText);
        } else {
            cText = "VID_" + System.currentTimeMillis() + ".mp4";
            DbFacade.insertFileIfAbsent(context, message.thumbnailName, message.refId, message.fileUrl, message.fileSize, "", chatId, cText, "");
            DataAccessUtil.getInstance().storeThumbnailBase64(stripExtension(cText), message.thumbnailName, 31);
        }
        // retries counts down from 5 to 1 with one download each and a 2-second sleep after every
        // failure; the sixth pass returns null.
        int retries = 5;
        while (true) {
            int remaining = retries - 1;
            if (retries <= 0) {
                return null;
            }
            if (UploadDownloadService.downloadFile(message.fileUrl, cText, "EncChat Video/")) {
                // After a successful download, a thumbnail taken from the saved file goes into
                // video_tb/ under the name without its extension, and the database row is updated
                // before the name is returned.
                DataAccessUtil.getInstance().storeThumbnailFile(getThumnailFromPath(absoluteVideoPath(cText)), stripExtension(cText), "video_tb/");
                DbFacade.updateFileFromMessage(context, cText, chatId, "31", cText, "EncChat Video/", "");
                return cText;
            }
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
            }
            retries = remaining;
        }
    }

    /**
     * Builds the JSON of the outgoing video message from the server's upload reply. It returns
     * null when the reply is null, has no MEDIA object, or anything below throws. Fields are read
     * from MEDIA, the local database row is updated with them, and the key is passed on as it is
     * or encrypted first.
     */
    public static String updateAfterUpload(String jid, Context context, String response, String localFileName, String key, String extra, String sendDate) {
        try {
            if (response == null) {
                return null;
            }
            JSONObject media = new JSONObject(response).getJSONObject("MEDIA");
            String thumbnailName = media.optString("THUMBNAIL", null);
            String fileUrl = media.optString("DOWNLOAD_URL", null);
            String fileName = media.optString("FILENAME", null);
            String fileSize = media.optString("FILESIZE", null);
            String mimeType = media.optString("MIME_TYPE", null);
            String cText = stripExtension(localFileName);
            // A thumbnail is made locally only when there is neither a key nor a server thumbnail.
            // The image in video_tb/ named localFileName is decoded scaled with 200, compressed as
            // JPEG at quality 80 and Base64-encoded into thumbnailName.
            if ((key == null || key.length() <= 0) && (thumbnailName == null || thumbnailName.length() <= 0)) {
                Bitmap bitmapDecodeScaled = ImageReducer.decodeScaled(new File(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "video_tb/" + localFileName), 200);
                if (bitmapDecodeScaled != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmapDecodeScaled.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    bitmapDecodeScaled.recycle();
                    thumbnailName = CryptoUtils.base64Encode(byteArray);
                }
            }
            DbFacade.updateFileServerInfo(context, localFileName, cText, fileName, fileUrl, fileSize, mimeType, "", extra);
            AppPreferences instance = AppPreferences.initInstance(context);
            // A missing read status is stored as "0" before it is read for the message below.
            if (instance.getReadStatus() == null) {
                instance.setReadStatus("0");
            }
            String outputKey;
            // a key marked RAW# is encrypted before it goes into the message
            if (key != null && key.startsWith("RAW#")) {
                try {
                    // The text after the four-character prefix is Base64 key material, which
                    // CipherHelper encrypts for jid. Any failure drops the whole message by
                    // returning null.
                    AesKey aesKey = new AesKey(CryptoUtils.base64Decode(key.substring(4)));
                    CipherHelper cipherHelper = new CipherHelper(context, jid, CipherAction.ENCRYPT_KEY, aesKey);
                    cipherHelper.reset();
                    outputKey = cipherHelper.getOutput();
                } catch (Exception e) {
                    AppLogger.logException("ImageProcess", e);
                    return null;
                }
            } else {
                // Keys without the prefix, null included, go into the message unchanged.
                outputKey = key;
            }
            ChatMessage chatMessage;
            // Group chat messages get a null read status; one-to-one messages get the stored one.
            if (!MucHelper.isMucJid(jid)) {
                chatMessage = ChatMessage.createVideo(thumbnailName, fileUrl, fileName, fileSize, mimeType, instance.getReadStatus(), outputKey);
            } else {
                chatMessage = ChatMessage.createVideo(thumbnailName, fileUrl, fileName, fileSize, mimeType, null, outputKey);
            }
            chatMessage.sendDate = sendDate;
            chatMessage.parseJson(chatMessage.toJson().toString());
            return chatMessage.getJson();
        } catch (Exception e) {
            AppLogger.logError("AudioProcessor", "updateTheDB_afterUpload:e:" + e);
        }
        return null;
    }

    /**
     * The play icon is scaled to fit half the bitmap's size and then centred. Example: a 200x100
     * thumbnail asks scaleBitmap for 100x50, which keeps the height of 50, so a square icon
     * becomes 50x50 and is drawn at (75, 25). Null input gives null.
     */
    public static Bitmap addPlayIcon(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap thumbnailWithPlayIcon = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(thumbnailWithPlayIcon);
            canvas.drawBitmap(bitmap, new Matrix(), null);
            Bitmap playIcon = scaleBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.v_play_mini), thumbnailWithPlayIcon.getWidth() / 2, thumbnailWithPlayIcon.getHeight() / 2);
            canvas.drawBitmap(playIcon, (float) ((thumbnailWithPlayIcon.getWidth() / 2) - (playIcon.getWidth() / 2)), (float) ((thumbnailWithPlayIcon.getHeight() / 2) - (playIcon.getHeight() / 2)), null);
            return thumbnailWithPlayIcon;
        }
        return null;
    }

    public void loadThumbnailAsync(Context context, String name) {
        new Thread(new VideoThumbnailTask(this, context, name)).start();
    }

    /**
     * Used when the image loader fails: it draws a frame from the video at absoluteVideoPath(name)
     * and ends in exactly one of onThumbnailLoaded or onLoadFailed.
     */
    final void loadFallbackThumbnail(Context context, String name) {
        AppLogger.logInfo("VideoProcessor", "alternativeLoadThumbnail:" + name + "---" + absoluteVideoPath(name));
        Bitmap getThumbnailWithPlayIcon = getThumbnailWithPlayIcon(context, absoluteVideoPath(name));
        if (getThumbnailWithPlayIcon != null) {
            onThumbnailLoaded(getThumbnailWithPlayIcon);
        } else {
            onLoadFailed();
        }
    }

    /**
     * These hooks are empty here; a subclass that overrides them receives the calls on the worker
     * thread that finished the work.
     */
    public void onThumbnailLoaded(Bitmap thumb) {
    }

    public void onLoadFailed() {
    }

    public void onFileReady() {
    }
}
