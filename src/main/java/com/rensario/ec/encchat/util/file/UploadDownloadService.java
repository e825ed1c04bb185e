/*
 * Bound Android service that processes incoming media messages and moves media between the network
 * and external storage. Most public entry points start a new thread per call with a small task
 * object that calls back into processIncomingMsg or downloadImage, while uploadImage queues an
 * ImageUploadTask instead. processIncomingMsg dispatches by message type and announces results
 * with a local XMPP refresh broadcast. Every path reads the context field, which onCreate sets, so
 * the service must be created first.
 */
package com.rensario.ec.encchat.util.file;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;
import com.rensario.encchat.util.ImageUploadQueue;
import com.rensario.ec.encchat.util.img.ImageLoadCallback;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.AudioProcessor;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.VideoProcessor;
import com.rensario.encchat.model2.MediaItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UploadDownloadService extends Service {

    private int defaultNotificationId = 109;

    private NotificationManager notificationManager	= null;

    private int progressValue = 0;

    /**
     * Application context set in onCreate and read by the task classes; it is null until then.
     */
    Context context;
    /**
     * One binder per service instance, handed to every client that binds.
     */
    private final IBinder binder = new LocalBinder(this);

    private String uniqueId;

    private String pendingPath = "";

    private Thread workerThread = null;

    public void handleStatus(String status) {

    }

    /**
     * Packs the values under the bundle keys read by receivers of ChatService.XMPP_REFRESH_ACTION;
     * UPDATE_DELIVERED is always false here.
     */
    private void sendRefreshBroadcast(String jid, String filename, String refId, int mode) {
        AppLogger.logInfo("UploadDownloadService", "fireRefreshXmpp:" + jid);
        Bundle xmppData = new Bundle();
        xmppData.putString("JID", jid);
        xmppData.putString("FILENAME", filename);
        xmppData.putString("REFID", refId);
        xmppData.putInt("MODE_INT", mode);
        xmppData.putBoolean("UPDATE_DELIVERED", false);
        LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.XMPP_REFRESH_ACTION, xmppData);
    }

    /**
     * Unlike processMessageAsync, the task first deletes the stored record for the message's file
     * name.
     */
    public void retryProcessMessage(ChatMessage ms, String activeJid) {
        ReprocessMessageTask pmt = new ReprocessMessageTask(this, ms, activeJid);
        Thread t = new Thread(pmt);
        t.start();
    }

    public void processMessageAsync(ChatMessage ms, String activeJid) {
        ProcessMessageTask pmt = new ProcessMessageTask(this, ms, activeJid);
        Thread t = new Thread(pmt);
        t.start();
    }

    /**
     * Downloads on a new thread, and the result of downloadImage is not passed back to the caller.
     */
    public void startDownload(MediaItem ms) {
        SaveFileTask sft = new SaveFileTask(this,ms);
        Thread t = new Thread(sft);
        t.start();
    }

    /**
     * Runs on the calling thread and can block on network I/O, which is why the async wrappers
     * start threads. Types other than video, audio and image, including their broadcast variants,
     * are ignored.
     */
    public void processIncomingMsg(ChatMessage ms, String activeJid) {

        AppLogger.logInfo("UploadDownloadService", "ProcessIncomingMsg:" + ms.getType() + ":" + activeJid);

        if (ms.getType() == ChatMessage.VIDEO_CODE || ms.getType() == ChatMessage.BROADCAST_VIDEO_CODE) {
            // video message
            String uploadResult = null;
            uploadResult = VideoProcessor.uploadVideo(context, ms, activeJid);
            // A null upload result means no refresh is sent.
            if (uploadResult != null) {
                // Arguments are positional: the message's refId goes in as FILENAME and the upload
                // result as REFID.
                sendRefreshBroadcast(activeJid, ms.refId, uploadResult, ms.getType());
            }
        } else if (ms.getType() == ChatMessage.AUDIO_CODE || ms.getType() == ChatMessage.BROADCAST_AUDIO_CODE) {
            // audio message
            String uploadResult = null;
            uploadResult = AudioProcessor.uploadAudio(context, ms, activeJid);
            AppLogger.logInfo("UploadDownloadService", "ProcessIncomingMsg:AFTER DWONLOADDDDDDDDDDDDDDDDDDD:refId:" + uploadResult);
            if (uploadResult != null) {
                sendRefreshBroadcast(activeJid, ms.refId, uploadResult, ms.getType());
            }
        } else if (ms.getType() == ChatMessage.IMG_CODE || ms.getType() == ChatMessage.BROADCAST_IMG_CODE) {
            // photo message: refresh once the full image or at least the thumbnail is stored
            String fileName = DbFacade.insertFileFromJcMsg(context, ms.thumbnailName,
                    ms.fileName, ms.fileUrl, ms.fileSize, ms.mimeType, activeJid);
            if (fileName != null) {
                // The thumbnail is stored before the full download, so it can still justify a
                // refresh when the download returns false.
                String thumb64 = DataAccessUtil.getInstance().storeThumbnailBase64(fileName, ms.thumbnailName, 10);
                // The file name returned by DbFacade is also the name used on disk.
                boolean condition = downloadImage(ms.fileUrl, fileName);
                AppLogger.logInfo("UploadDownloadService", "DownloadTheStuff:condition:" + condition);
                if (condition) {
                    // Only a successful download updates the record, pointing it at the images
                    // folder.
                    DbFacade.updateFileFromMessage(context, fileName, activeJid, "10", fileName, "EncChat Images/", "");
                    sendRefreshBroadcast(activeJid, ms.fileName, fileName, ms.getType());
                } else {
                    // With neither a full image nor a stored thumbnail, nothing is broadcast.
                    if (thumb64 != null) {
                        sendRefreshBroadcast(activeJid, ms.fileName, fileName, ms.getType());
                    }
                }
            } else {
                AppLogger.logError("UploadDownloadService", "processIncomingMsg:refId:" + fileName);
            }
        }

    }

    /**
     * Returns true only when this call created the file and copied the whole stream into it. A
     * null url, a file already present or any exception gives false; e.g. a second call for the
     * same name finds the file and returns false without fetching, so processIncomingMsg falls
     * back to its thumbnail check.
     */
    boolean downloadImage(String url, String carHeadline) {

        InputStream inputstream = null;
        FileOutputStream outputStream = null;
        boolean retval = false;
        AppLogger.logInfo("UploadDownloadService", "DownloadTheStuff:" + url);
        if (url != null) {

            // Makes sure the app root and the images folder exist before the file is created.
            DataAccessUtil.checkCodeDir();
            DataAccessUtil.checkSubDir("EncChat Images/");

            File f = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/" + carHeadline);


            AppLogger.logInfo("UploadDownloadService", "DownloadTheStuff:f:" + f.getAbsolutePath());

            if (!f.exists()) {

                try {
                    URL aURL = new URL(url);
                    URLConnection conn = aURL.openConnection();
                    inputstream = conn.getInputStream();
                    AppLogger.logInfo("ImageCache", "drawableFromMemory:is:" + inputstream);
                    // createNewFile returns false if another caller created the file in between;
                    // then nothing is written and the result stays false.
                    if (f.createNewFile()) {
                        int nRead;
                        byte[] data = new byte[4096];
                        AppLogger.logInfo("ImageCache", "createNewFile:trueeeeeeeeee");
                        outputStream = new FileOutputStream(f);
                        // read with a 4096-byte buffer never returns 0, so the loop ends only at
                        // end of stream, where read returns -1.
                        while ((nRead = inputstream.read(data)) > 0) {
                            outputStream.write(data, 0, nRead);
                        }
                        // Closed here on success; the second close in the cleanup below has no
                        // effect on a FileOutputStream.
                        outputStream.flush();
                        outputStream.close();
                        retval = true;
                    }
                } catch (Exception exception) {
                    AppLogger.logError("ImageCache", "drawableFromMemory:e:" + exception);
                }
                if (inputstream != null) {
                    try {
                        inputstream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                // A non-null stream with a false result means the copy failed partway, so the
                // partial file is removed; otherwise the exists check above would skip it on the
                // next attempt.
                if (!retval && outputStream != null) {
                    f.delete();
                }
            }

        }
        return retval;
    }

    /**
     * Same download logic as downloadImage, but static and aimed at any subfolder under the app
     * root, which is joined directly and so needs its own trailing separator.
     */
    public static boolean downloadFile(String url, String carHeadline, String subFolder) {

        InputStream inputstream = null;
        FileOutputStream outputStream = null;
        boolean retval = false;
        AppLogger.logInfo("UploadDownloadService", "DownloadTheStuff_file:" + url);
        if (url != null) {

            DataAccessUtil.checkCodeDir();
            DataAccessUtil.checkSubDir(subFolder);

            File f = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + subFolder + carHeadline);

            AppLogger.logInfo("UploadDownloadService", "DownloadTheStuff:f:" + f.getAbsolutePath());

            if (!f.exists()) {

                try {
                    URL aURL = new URL(url);
                    URLConnection conn = aURL.openConnection();
                    inputstream = conn.getInputStream();
                    AppLogger.logInfo("ImageCache", "drawableFromMemory:is:" + inputstream);
                    if (f.createNewFile()) {
                        int nRead;
                        byte[] data = new byte[4096];
                        AppLogger.logInfo("ImageCache", "createNewFile:trueeeeeeeeee");
                        outputStream = new FileOutputStream(f);
                        while ((nRead = inputstream.read(data)) > 0) {
                            outputStream.write(data, 0, nRead);
                        }
                        outputStream.flush();
                        outputStream.close();
                        retval = true;
                    }
                } catch (Exception exception) {
                    AppLogger.logError("ImageCache", "drawableFromMemory:e:" + exception);
                }
                if (inputstream != null) {
                    try {
                        inputstream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (!retval && outputStream != null) {
                    f.delete();
                }
            }

        }
        return retval;
    }


    public void uploadImage(String path, ImageLoadCallback callback) {

        AppLogger.logInfo("UploadDownloadService", "uploadImage:" + path + ":" + callback);

        // Nothing happens when path or callback is null.
        if (path != null && callback != null) {

            // The callback hears onImageLoaded at once, before the upload starts. It later gets
            // the outcome through ImageUploadTask.processComplete, since it is passed in both
            // callback roles.
            callback.onImageLoaded(path);
            ImageUploadTask iu = new ImageUploadTask(this, context, 2, callback, callback, path);
            iu.setImage(new ImageItem("EncChat Images/",path));
            // The queue runs the upload, and this method returns without waiting.
            ImageUploadQueue.getInstance().submit(iu);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Must run before any entry point is used, since every DbFacade and broadcast call reads
        // this field.
        context = getApplicationContext();
        AppLogger.logInfo("UploadDownloadService","onCreate");
        // Time-based id for this service instance.
        uniqueId = "id_"+System.currentTimeMillis();
        progressValue = 100;
    }

    @Override
    public int onStartCommand(Intent cmd, int flags, int startId) {
        AppLogger.logInfo("LocalService", "Received start id " + startId + ": " + cmd);
        // START_STICKY asks Android to recreate the service after its process is killed, and
        // onStartCommand is then called with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
