/*
 * Uploads one media file to a server with retries, and holds the static per-key cancel flags that
 * both uploads and FileDownloader check. uploadSync either builds header parameters for a
 * multipart post through CustomHttpClient or, in secure mode, hands off to uploadToRecipient,
 * which posts through ServerApi.uploadMedia. Both paths retry by calling uploadSync again after a
 * pause. A reply counts as success only when it is non-empty and JsonResultHandler reports no
 * error, which calls onSuccess. Running out of attempts or being cancelled calls onFailure.
 * markCancelled has no effect until resetCancel has created the flag map.
 */
package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.ImageUploader;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.util.XmppTokenProvider;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.model2.FileSource;

import java.io.File;
import java.util.HashMap;

public class MediaUploader {
    public static final int TYPE_AUDIO = 10;
    public static final int TYPE_VIDEO = 20;
    public static final int TYPE_IMAGE = 30;
    public static final int TYPE_DOWNLOAD = 40;
    public static final int TYPE_DOCUMENT = 50;
    public static final int TYPE_OTHER = 60;

    Context appContext;
    protected String completeTag;
    private String description;
    String fileKey;
    protected String messageId;
    private boolean encrypted;
    int maxRetries = 5;
    String sourceUrl;
    private String recipient;

    /**
     * Null until the first resetCancel. Shared by uploads and downloads, keyed by file key or
     * name; each transfer runs on its own thread, so it is used only under the class lock.
     */
    private static HashMap<String, Boolean> cancelFlags = null;

    public MediaUploader(Context context, String fileKey, String sourceUrl, String toJid, boolean encrypted) {
        this.fileKey = fileKey;
        this.sourceUrl = sourceUrl;
        this.appContext = context;
        this.recipient = toJid;
        this.encrypted = encrypted;
    }

    public MediaUploader(Context context, String fileKey, String description, String messageId, String completeTag, String sourceUrl, String recipient, boolean encrypted) {
        this.appContext = context;
        this.fileKey = fileKey;
        this.description = description;
        this.messageId = messageId;
        this.completeTag = completeTag;
        this.sourceUrl = sourceUrl;
        this.recipient = recipient;
        this.encrypted = encrypted;
    }

    /**
     * Each call uses up one attempt and goes ahead only while attempts remain. With maxRetries 5
     * the posts run at 5, 4, 3 and 2, and the call with 1 reports failure, so there are at most
     * four posts. Secure mode is checked again on every call, retries included.
     */
    final void uploadSync(int retriesLeft, int type, Context context, String fileKey, String sourceUrl) {
        if (AppConfig.IS_SECURE_MODE) {
            uploadToRecipient(retriesLeft, type, context, fileKey, sourceUrl);
            return;
        }

        AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread-start:");

        int remaining = retriesLeft - 1;

        // A cancelled key ends in handleFailure without any post.
        if (remaining > 0 && canProceed(fileKey)) {
            String jsonToken = new XmppTokenProvider(context).getToken();
            String uploadUrl = ImageUploader.uploadUrl(jsonToken);

            boolean success = false;

            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }

            FileUploadListener listener = new FileUploadListener(this);
            HashMap<String, String> params = new HashMap<>();
            String currentJid = ChatService.getCurrentJid(appContext);
            FileSource fileSource = null;

            // For example an encrypted image with key "abc" is sent as "abc.enc" and an
            // unencrypted one as "abc.jpg"; unencrypted video keeps a key that already contains a
            // dot. Download and document types send no JC-FILENAME.
            switch (type) {
                case TYPE_AUDIO:
                    params.put("JC-FILENAME", fileKey + (encrypted ? ".enc" : ".mp3"));
                    params.put("JC-UPLOAD-TYPE", ImageUploader.typeName(2));
                    break;
                case TYPE_VIDEO:
                    if (encrypted) {
                        params.put("JC-FILENAME", fileKey + ".enc");
                    } else {
                        if (fileKey.contains(".")) {
                            params.put("JC-FILENAME", fileKey);
                        } else {
                            params.put("JC-FILENAME", fileKey + ".mp4");
                        }
                    }
                    params.put("JC-UPLOAD-TYPE", ImageUploader.typeName(2));
                    break;
                case TYPE_IMAGE:
                    params.put("JC-FILENAME", fileKey + (encrypted ? ".enc" : ".jpg"));
                    params.put("JC-UPLOAD-TYPE", ImageUploader.typeName(2));
                    break;
                case TYPE_DOWNLOAD:
                case TYPE_DOCUMENT:
                    params.put("JC-UPLOAD-TYPE", ImageUploader.typeName(4));
                    break;
                case TYPE_OTHER:
                    params.put("JC-UPLOAD-TYPE", ImageUploader.typeName(5));
                    break;
                default:
                    params.put("JC-UPLOAD-TYPE", ImageUploader.typeName(2));
                    break;
            }

            params.put("JC-JID", currentJid);
            params.put("JC-TOKEN", jsonToken);

            if (description != null) {
                params.put("JC-DESCRIPTION", description);
            }

            if (messageId != null) {
                params.put("JC-TL-MSG-ID", messageId);
            }

            if (completeTag != null) {
                params.put("JC-COMPLETE", completeTag);
            }

            AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread:url:" + uploadUrl);
            // the token is kept out of the log
            HashMap<String, String> loggedParams = new HashMap<>(params);
            loggedParams.remove("JC-TOKEN");
            AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread:headerParam:" + loggedParams);
            AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread:mode_media:" + type);

            // A null or empty source URL makes FileSource locate the file from the key and type;
            // otherwise the URL alone identifies it.
            if (sourceUrl == null || sourceUrl.length() <= 0) {
                fileSource = new FileSource(fileKey, type);
            } else {
                fileSource = new FileSource(sourceUrl);
            }

            try {
                File mediaFile = fileSource.getFile();
                CustomHttpClient httpClient = new CustomHttpClient(listener);
                String result = httpClient.postFile(uploadUrl, mediaFile, params, fileSource.getSize(), fileKey, "video/mp4");
                // An exception while reading or posting leaves success false, which leads to the
                // retry below.
                success = handleSuccess(result);
            } catch (Exception e) {
                AppLogger.logError("FileUploadProcessor", "uploadProcess_noThread:e:" + e);
            }

            // A failed post waits two seconds before the next attempt; a successful one falls
            // through without calling onFailure.
            if (!success) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
                uploadSync(remaining, type, context, fileKey, sourceUrl);
            }
        } else {
            handleFailure("retryCount:" + remaining + ":");
        }


        AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread-end");
    }

    public static synchronized void resetCancel(String key) {
        if (cancelFlags == null) {
            cancelFlags = new HashMap<String, Boolean>();
        }
        // Resetting stores false rather than removing the key, and canProceed treats both the same
        // way, returning true.
        cancelFlags.put(key, Boolean.valueOf(false));
        AppLogger.logInfo("FileUploadProcessor", "setCancelTrackingHM:" + key + "--->" + cancelFlags);
    }

    // Used when IS_SECURE_MODE is set; uploads through ServerApi.uploadMedia.
    private void uploadToRecipient(int retriesLeft, int type, Context context,
                                   String fileKey, String sourceUrl) {
        AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread-start:");
        int remaining = retriesLeft - 1;

        // Same attempt rule as uploadSync: a call with 1 or fewer attempts left, or with a
        // cancelled key, fails without uploading.
        if (remaining <= 0 || !canProceed(fileKey)) {
            handleFailure("retryCount:" + remaining + ":");
            AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread-end");
            return;
        }

        boolean success = false;
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }

        // Determine filename and mime type based on type; append .enc when encrypted.
        String filename = fileKey;
        String mimeType = "";
        // The check uses contains, so a key that already has ".enc" anywhere in it keeps its name.
        if (encrypted && !fileKey.contains(".enc")) {
            filename = fileKey + ".enc";
        }
        // Encrypted files are uploaded as opaque binary data.
        if (encrypted) {
            mimeType = "application/octet-stream";
        } else {
            // For example unencrypted image "abc" becomes "abc.jpg" with image/jpeg; other types
            // keep their name and send an empty mime type.
            switch (type) {
                case TYPE_AUDIO:
                    mimeType = "audio/mp3";
                    if (!filename.contains(".mp3")) filename = filename + ".mp3";
                    break;
                case TYPE_VIDEO:
                    mimeType = "video/mpeg";
                    if (!filename.contains(".mp4")) filename = filename + ".mp4";
                    break;
                case TYPE_IMAGE:
                    mimeType = "image/jpeg";
                    if (!filename.contains(".jpg")) filename = filename + ".jpg";
                    break;
                default:
                    break;
            }
        }

        // True only for unencrypted video.
        boolean isGif = !encrypted && (type == TYPE_VIDEO);

        // Split the recipient into its local part and its domain.
        String recipientLocal = "";
        String recipientDomain = "";
        // When the recipient contains HOLDER_VALUE_F, the rest of it becomes the local part and
        // the upload goes out with mode "2"; otherwise the full recipient and its domain go out
        // with mode "1".
        if (recipient.contains(AppConfig.HOLDER_VALUE_F)) {
            recipientLocal = recipient.replace(AppConfig.HOLDER_VALUE_F, "");
        }
        if (recipient.contains("@")) {
            // Everything after the first "@" is the domain; with no "@", or nothing after it,
            // HOLDER_VALUE_B is used instead.
            recipientDomain = recipient.substring(recipient.indexOf("@") + 1);
        }
        if (recipientDomain.length() <= 0) {
            recipientDomain = AppConfig.HOLDER_VALUE_B;
        }

        try {
            String result;
            if (recipientLocal.length() > 0) {
                result = ServerApi.uploadMedia(appContext, sourceUrl, null, null,
                        recipientLocal, mimeType, "2", filename, isGif);
            } else {
                result = ServerApi.uploadMedia(appContext, sourceUrl, recipient,
                        recipientDomain, null, mimeType, "1", filename, isGif);
            }
            success = handleSuccess(result);

        } catch (Exception e) {
            AppLogger.logError("FileUploadProcessor", "uploadProcess_noThread:e:" + e);
        }

        if (!success) {
            try {
                Thread.sleep(2000);
            } catch (Exception ignored) {
            }
            // Retries go back through uploadSync, which routes here again while IS_SECURE_MODE is
            // set.
            uploadSync(remaining, type, context, fileKey, sourceUrl);
        }

        AppLogger.logInfo("FileUploadProcessor", "uploadProcess_noThread-end");
    }

    public static synchronized void markCancelled(String key) {
        // Before the first resetCancel there is no map, so a cancel request is dropped and
        // canProceed keeps returning true.
        if (cancelFlags != null) {
            cancelFlags.put(key, Boolean.valueOf(true));
        }
        AppLogger.logInfo("FileUploadProcessor", "cancelProcess:" + key + "--->" + cancelFlags);
    }

    /**
     * The result depends on the key. A null key gives false. With no map, a key never reset, or a
     * key reset to false, the result is true. Only a key marked cancelled gives false. A missing
     * key makes get return null, and the unboxing exception is caught with canProceed still true.
     */
    public static synchronized boolean canProceed(String key) {
        boolean canProceed = false;
        AppLogger.logInfo("FileUploadProcessor", "okToProceed:" + key + "--->" + cancelFlags);
        if (key != null) {
            if (cancelFlags == null) {
                canProceed = true;
            } else {
                canProceed = true;
                try {
                    canProceed = !cancelFlags.get(key)
                            .booleanValue();
                } catch (Exception ex) {

                }

            }
        }
        return canProceed;
    }

    private boolean handleSuccess(String result) {
        AppLogger.logInfo("FileUploadProcessor", "processSuccess:result:" + result);

        boolean hasError;

        // A null or empty reply fails without calling any hook. A reply that JsonResultHandler
        // flags as an error, or that fails to parse, also returns false.
        if (result == null || result.equals("")) {
            return false;
        }
        hasError = false;
        try {
            if (!(new JsonResultHandler(result)).hasError()) {
                onSuccess(result);
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logError("FileUploadProcessor", "processSuccess:e:" + result);
        }
        return hasError;
    }

    private void handleFailure(String msg) {
        AppLogger.logInfo("FileUploadProcessor", "processFail:" + msg);
        onFailure(msg);

    }

    /**
     * Each call runs the upload and all its retries on a new thread.
     */
    public void startAsync(int type) {
        MediaUploadRunner task = new MediaUploadRunner(this, type);
        new Thread(task).start();
    }

    public void onProgress(final int pointer, final int total) {


    }

    /**
     * Unlike startAsync, this runs on the caller's thread and blocks until the upload succeeds or
     * fails.
     */
    public void restartUpload(int type) {
        resetCancel(fileKey);
        uploadSync(maxRetries, type, appContext, fileKey, sourceUrl);
    }


    public void onSuccess(String result) {
    }

    public void onFailure(String error) {
    }
}
