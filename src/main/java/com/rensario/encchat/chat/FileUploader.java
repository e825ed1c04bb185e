/*
 * Uploads one local file to the media server on a background thread, retrying after failures and
 * reporting through overridable hooks. startUpload runs UploadTask, which calls uploadRetry with
 * maxRetries. Each attempt either sends through ServerApi.uploadMedia in secure mode or posts the
 * file with CustomHttpClient and JC-* headers. processSuccess judges the JSON reply and calls
 * onSuccess on success; when the attempts run out, processFail calls onFailure. onProgress,
 * onSuccess and onFailure are empty here and run on the upload thread when a subclass overrides
 * them.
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
import com.rensario.encchat.app.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FileUploader {
    /**
     * UploadTask passes this as retryCount; since uploadRetry decrements before trying, 5 gives at
     * most 4 attempts.
     */
    int maxRetries = 5;
    private Context context;
    public String fileUrl;
    public String filePath;
    public String targetJid;

    public FileUploader(Context ctx, String fileUrl, String filePath,
                        String targetJid) {
        AppLogger.logInfo("SimpleUploadFile", "const:" + fileUrl + ":"
                + filePath + ":" + targetJid);
        this.fileUrl = fileUrl;
        this.filePath = filePath;
        this.targetJid = targetJid;
        this.context = ctx;
    }

    /**
     * Works as a recursive retry loop in which each call spends one count. uploadRetry(5) tries
     * with 4, 3, 2 and 1 remaining, and then uploadRetry(1) ends in processFail. A failed attempt
     * sleeps 2 seconds before recursing; a successful one returns without ever calling onFailure.
     */
    final void uploadRetry(int retryCount, int mediaType) {
        boolean res = false;
        FileInputStream fis = null;
        int remainingRetries = retryCount - 1;
        if (remainingRetries > 0) {
            // A fresh token is fetched for each attempt and used both in the upload URL and in the
            // JC-TOKEN header.
            String buildToken = new XmppTokenProvider(context).getToken();
            String urlStr = ImageUploader.uploadUrl(buildToken);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            final UploadListener uploadListener = new UploadListener(this);
            HashMap<String, String> headerParam = new HashMap();
            String myCountryCode = AppPreferences.initInstance(context)
                    .getCountryCode();
            headerParam.put("JC-UPLOAD-TYPE",
                    ImageUploader.typeName(mediaType));
            // The JC-JID header carries the country code read from preferences.
            headerParam.put("JC-JID", myCountryCode);
            headerParam.put("JC-TOKEN", buildToken);
            headerParam.put("JC-FILENAME", this.fileUrl);
            headerParam.put("JC-ROOM-JID", this.targetJid);
            // the token is masked so it never reaches the log
            Map<String, String> loggedHeaders = new HashMap<>(headerParam);
            loggedHeaders.put("JC-TOKEN", "***");
            AppLogger.logInfo("SimpleUploadFile", "uploadProcess_noThread:url:" + urlStr);
            AppLogger.logInfo("SimpleUploadFile", "uploadProcess_noThread:headerParam:" + loggedHeaders);
            AppLogger.logInfo("SimpleUploadFile", "uploadProcess_noThread:mode_media:" + mediaType);
            try {
                if (AppConfig.IS_SECURE_MODE) {
                    res = processSuccess(ServerApi.uploadMedia(context, this.filePath, null, null, this.targetJid, "image/jpeg", "3", this.fileUrl, false));
                } else {
                    File f = new File(this.filePath);
                    AppLogger.logInfo("SimpleUploadFile", "xxxxxxxxxxxf:" + f.getAbsolutePath());
                    AppLogger.logInfo("SimpleUploadFile", "xxxxxxxxxxxf:" + f.exists());
                    // A missing file leaves res false, so the attempt counts as failed and is
                    // retried.
                    if (f.exists()) {
                        int fileSize = (int) f.length();
                        fis = new FileInputStream(f);
                        String respStr = new CustomHttpClient(
                                uploadListener).postFile(urlStr, f,
                                headerParam, fileSize, this.fileUrl, "image/jpeg");
                        // Any text before the first brace is cut off so the parser sees the JSON
                        // object. A reply with no brace makes substring throw, and the catch below
                        // turns that into a failed attempt.
                        if (!respStr.startsWith("{")) {
                            respStr = respStr.substring(respStr.indexOf("{"));
                        }
                        res = processSuccess(respStr);
                    }
                }
            } catch (Exception e) {
                AppLogger.logError("SimpleUploadFile", "uploadProcess_noThread:e:" + e);
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            if (!res) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                }
                uploadRetry(remainingRetries, mediaType);
                return;
            }
            return;
        }
        // Reached only when remainingRetries is 0 or less, and the message reports that count.
        processFail("retryCount:" + remainingRetries + ":");
    }

    /**
     * Returns true only for a non-null reply that parses and reports no error, and in that case
     * passes the raw reply to onSuccess. A parse exception is logged and counts as a failure.
     */
    private boolean processSuccess(String resp) {
        AppLogger.logInfo("SimpleUploadFile", "processSuccess:result:" + resp);
        if (resp != null) {
            try {
                JsonResultHandler jsonResult = new JsonResultHandler(resp);
                boolean isError = jsonResult.hasError();
                if (!isError) {
                    onSuccess(resp);
                    return true;
                }
            } catch (Exception e) {
                AppLogger.logError("SimpleUploadFile",
                        "processSuccess:e:" + resp);
            }
        }
        return false;
    }

    private void processFail(String msg) {
        AppLogger.logInfo("SimpleUploadFile", "processFail:" + msg);
        onFailure(msg);
    }

    /**
     * Returns at once; all network work and every hook call happen on the new thread.
     */
    public void startUpload(int mediaType) {
        Thread thread = new Thread(new UploadTask(this, mediaType));
        thread.start();
    }

    public void onProgress(int current, int max) {
    }

    public void onSuccess(String result) {
    }

    public void onFailure(String error) {
    }
}
