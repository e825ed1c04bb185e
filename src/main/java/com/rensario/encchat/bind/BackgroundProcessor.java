/*
 * Runs one background media job per instance, chosen by a numeric mode code and described by a
 * JSON request string. The constructor stores the context, job id, mode and request, then starts a
 * thread with a LoggingTask built around this object. retryPending routes the mode to an image,
 * audio or video handler. Each handler parses the request, prepares or encrypts files under
 * external storage and the temp directory, and starts an upload, download or FFmpeg compression
 * helper. Progress returns through reportStatus into processUpdate, which broadcasts it and, for
 * some mode and status pairs, sends the chat message or marks it failed. The static maps and
 * processingFileIds are shared by every instance.
 */
package com.rensario.encchat.bind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;

import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.ec.encchat.util.ffmpeg.FFmpegWrapper;
import com.rensario.ec.encchat.util.ffmpeg.VideoSettings;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MediaUploader;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.chat.VideoProcessor;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.conversation.ConversationActivity_v3;

import app.chat.Message2;
import app.chat.MessageBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles a single job, and the mode given to the constructor decides both which
 * handler retryPending calls and how processUpdate reacts to status reports.
 */
public class BackgroundProcessor {

    private static final String LOG_TAG = "Bind_background_Processor";
    /**
     * Used for database calls, cipher helpers and broadcasts, and passed to every helper task this
     * class starts.
     */
    Context context;
    /**
     * Stays -1 until the constructor sets it; processUpdate puts it into every broadcast bundle as
     * "id".
     */
    private int jobId = -1;
    /**
     * Read in two places: retryPending picks the handler from it, and processUpdate picks the
     * message reaction from it. The mode is never taken from the JSON data.
     */
    int mode = -1;
    /**
     * compressVideo parses this field directly instead of taking a parameter, so it must be set
     * before compressVideo runs.
     */
    private String requestJson = null;
    /**
     * Static and public, so it is shared by all instances. compressVideo maps a thumbnail name,
     * which is refId without its extension, to the source video path.
     */
    public static HashMap<String, String> mediaPathByRefId = new HashMap<>();
    /**
     * Static record of whether each video FILEID was sent encrypted. It is filled by
     * compressVideo.
     */
    private static HashMap<String, Boolean> encryptedByFileId = new HashMap<>();

    /**
     * Sent as "MC" in every status report. uploadAudio sets it to the clip length in whole
     * seconds, or -1 when the clip is not encrypted.
     */
    private int mediaCount = 0;

    /**
     * Sent as "CC" in every status report, and set only through setChunkCount.
     */
    int chunkCount = 0;

    /**
     * The mode codes are grouped by what retryPending and processUpdate do with them. The case
     * lists in those two switches, not the names, define each mode's behaviour.
     */
    public final static int MODE_IMAGE_SEND = 401;
    public final static int MODE_IMAGE_UPLOAD = 451;
    public final static int MODE_IMAGE_UPLOAD_RETRY = 453;
    public final static int MODE_IMAGE_DOWNLOAD = 403;
    public final static int MODE_IMAGE_RETRY = 402;
    public final static int MODE_CANCEL_REF = 470;

    public final static int MODE_AUDIO_SEND = 500;
    public final static int MODE_VIDEO_SEND = 501;
    public final static int MODE_AUDIO_RETRY = 502;
    public final static int MODE_VIDEO_COMPRESS_RETRY = 503;
    public final static int MODE_VIDEO_DOWNLOAD = 600;
    public final static int MODE_AUDIO_DOWNLOAD = 601;
    public final static int MODE_MEDIA_UPLOAD = 551;
    public final static int MODE_MEDIA_UPLOAD_RETRY = 553;
    public final static int MODE_VIDEO_UPLOAD_RETRY = 610;
    public final static int MODE_VIDEO_RETRY = 512;
    public final static int MODE_VIDEO_SEND_RETRY = 651;
    public final static int MODE_VIDEO_SEND_ALT = 653;
    public final static int MODE_CANCEL_MEDIA = 570;
    public final static int MODE_CANCEL_VIDEO = 670;

    /**
     * Static list of FILEIDs that are being compressed or re-sent. It is created lazily and can
     * hold the same id more than once. The failure paths remove every copy of an id.
     */
    public static ArrayList<String> processingFileIds;


    /**
     * Every field is assigned before the thread starts, so the new thread sees this job's context,
     * id, mode and request; Thread.start guarantees that visibility. The constructor returns
     * without waiting for the job.
     */
    public BackgroundProcessor(Context context, int id, int mode, String request) {
        AppLogger.logInfo(LOG_TAG, "constructor:" + context + ":" + id + ":" + mode + ":" + request);
        this.context = context;
        this.jobId = id;
        this.mode = mode;
        this.requestJson = request;

        // Creates the shared list on first use. Later instances keep the existing list and its
        // entries.
        if (processingFileIds == null) {
            processingFileIds = new ArrayList<String>();
        }

        new Thread(new LoggingTask(this)).start();

    }

    /**
     * Dispatches on mode only. A mode that is listed in no case falls to default and does nothing.
     * JSONException from compressVideo or downloadImage propagates to the caller.
     */
    final void retryPending() throws JSONException {
        switch (mode) {

            // Modes 551 and 553 both lead to downloadVideo, which reads the JSON, JID, MSGID,
            // FILEID, AESENCRYPTED and ENC fields.
            case MODE_MEDIA_UPLOAD:
            case MODE_MEDIA_UPLOAD_RETRY:
                downloadVideo(requestJson);
                break;
            // Modes 610 and 600 both lead to uploadAudio. Under 600, the status 10 that
            // uploadAudio reports makes processUpdate send the audio message. Under 610,
            // processUpdate only broadcasts it.
            case MODE_VIDEO_UPLOAD_RETRY:
            case MODE_VIDEO_DOWNLOAD:
                uploadAudio(requestJson);
                break;

            // Both modes recompress from the request's FILE_PATH with a new refId and a new file
            // row, because prevStepValid is true.
            case MODE_AUDIO_RETRY:
            case MODE_VIDEO_RETRY:
                compressVideo(true, null,true);
                break;

            // The retry handler reads the request's STATUS marker to choose between re-encrypting,
            // re-uploading or recompressing.
            case MODE_VIDEO_COMPRESS_RETRY:
                retryVideoCompress(requestJson);
                break;

            // Both modes start an audio download from the request's nested JSON message.
            case MODE_VIDEO_SEND_ALT:
            case MODE_VIDEO_SEND_RETRY:
                downloadAudio(requestJson);
                break;

            // Mode 601 re-uploads audio. processUpdate lists 601 in none of its groups, so its
            // status reports are only broadcast.
            case MODE_AUDIO_DOWNLOAD:
                retryAudioUpload(requestJson);
                break;

            // The image upload reports status 10 first. Under these three modes, processUpdate
            // then sends the image message when isNewMsg is true.
            case MODE_IMAGE_SEND:
            case MODE_IMAGE_RETRY:
            case MODE_IMAGE_DOWNLOAD:
                uploadImage(requestJson);
                break;
            // All three cancel modes reach cancelProcess, but only MODE_CANCEL_REF extracts a
            // refId there.
            case MODE_CANCEL_REF:
            case MODE_CANCEL_VIDEO:
            case MODE_CANCEL_MEDIA:
                cancelProcess(mode, requestJson);
                break;
            // Modes 451 and 453 start an image download. Only 451 is in processUpdate's image
            // group.
            case MODE_IMAGE_UPLOAD:
            case MODE_IMAGE_UPLOAD_RETRY:
                downloadImage(requestJson);
                break;

            default:
                break;
        }
    }

    /**
     * The mode argument picks the JSON field to read. For MODE_CANCEL_MEDIA and MODE_CANCEL_VIDEO,
     * refId stays null and nothing is marked. A request without REFID makes getString throw, which
     * is logged and ends the call.
     */
    private void cancelProcess(int mode, String request) {
        AppLogger.logInfo(LOG_TAG, "cancelProcess:" + mode + ":" + request);
        try {
            if (request != null) {
                JSONObject jsonObject = new JSONObject(request);
                String refId = null;
                switch (mode) {
                    case MODE_CANCEL_REF:
                        refId = jsonObject.getString("REFID");
                        break;

                    default:
                        break;
                }
                if (refId != null) {
                    MediaUploader.markCancelled(refId);
                }
            }
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "cancelProcess:e:" + e);
        }
    }

    /**
     * Packs one status report into JSON and hands it to processUpdate, so every report is both
     * broadcast and checked for a follow-up message. The chunk and media counters are read at call
     * time, so setMediaCount must run before the report that should carry it.
     */
    final void reportStatus(String res_msgid, String jid, String fileId, String file_path, String refId, String enc_aes, int status, boolean isNewMsg, String timer, boolean isEncrypted, String result, String error) {

        JSONObject data = new JSONObject();
        try {
            data.put("MSGID", res_msgid);
            data.put("JID", jid);
            data.put("STATUS", status);
            data.put("REFID", refId);
            data.put("FILEID", fileId);
            data.put("FILE_PATH", file_path);
            data.put("TIMER", timer);
            data.put("ENC", isEncrypted);
            // The encrypted media key is sent only when isEncrypted is true. Otherwise
            // AESENCRYPTED is an empty string, whatever enc_aes holds.
            data.put("AESENCRYPTED", !isEncrypted ? "" : enc_aes);
            data.put("isNewMsg", isNewMsg);
            data.put("RESULT", result);
            data.put("ERRORMSG", error);
            data.put("CC", chunkCount);
            data.put("MC", mediaCount);
            processUpdate(data.toString());
        } catch (JSONException e) {
            AppLogger.logException(LOG_TAG, e);
        }

    }

    /**
     * Builds a status update for the given message id, with the status "-2", and passes it to the
     * conversation list. processUpdate pairs this with DbFacade.markMessageFailed on failure
     * statuses.
     */
    private void sendMessage(String jid, String mySMSID) {
        String messageId = mySMSID;
        Message2 msg = new MessageBuilder(jid, messageId, "-2").build();
        ConversationListManager.getInstance().updateMessageStatus(msg);
    }

    /**
     * The broadcast carries the raw JSON string with this job's id, mode and the current blockTag,
     * and it goes out before the JSON is parsed. Listeners are told even when the message step is
     * skipped.
     */
    private void processUpdate(String param) {
        AppLogger.logInfo(LOG_TAG, "processUpdate: param: " + param);
        Bundle data = new Bundle();
        data.putInt("id", jobId);
        data.putInt("mode", mode);
        data.putString("data", param);
        data.putString("blid", ConversationActivity_v3.blockTag);
        LocalBroadcastHelper.getInstance().sendBroadcast(context, ChatService.BIND_LISTENER_REFRESH_ACTION, data);
        AppLogger.logInfo(LOG_TAG, "processUpdate: id: " + jobId + " mode: " + mode);
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(param);
        } catch (JSONException e) {

            // A string that is not valid JSON has already been broadcast. Only the message and
            // failure handling is skipped.
            return;
        }
        // Missing fields take defaults: STATUS becomes -1, which matches no case; text fields
        // become empty strings; isNewMsg becomes true.
        int currentStatus = jsonData.optInt("STATUS", -1);
        String jid = jsonData.optString("JID");
        String MYSMSID = jsonData.optString("MSGID");
        String refId = jsonData.optString("REFID");
        String fileId = jsonData.optString("FILEID");
        String mediaPassword = jsonData.optString("AESENCRYPTED");
        String timer = jsonData.optString("TIMER");
        boolean isNewMsg = jsonData.optBoolean("isNewMsg", true);
        boolean isEncrypted = jsonData.optBoolean("ENC");
        MessageSender messageSender = null;
        String msg;
        // Status codes used by the handlers here: 8 marks a compression start, 10 an upload or
        // preparation step, and 20 a failure. Only the media group below also treats 21 as a
        // failure.
        switch (mode) {
            case MODE_AUDIO_SEND:
            case MODE_VIDEO_SEND:
            case MODE_AUDIO_RETRY:
            case MODE_VIDEO_COMPRESS_RETRY:
            case MODE_MEDIA_UPLOAD:
                // Status 8 sends the VIDEO_LIST_CODE message only when isNewMsg is true. A compressVideo retry
                // with prevStepValid false reports 8 with isNewMsg false, so no second message
                // goes out.
                switch (currentStatus) {
                    case 8:
                        if (isNewMsg) {
                            msg = ChatMessage.createAudio(ChatMessage.VIDEO_LIST_CODE, refId,
                                    mediaPassword, timer,
                                    isEncrypted).getJson();
                            messageSender = new VideoUploadCallback(this, context,
                                    jid, msg, 5, fileId, fileId);
                            messageSender.setEncrypted(isEncrypted);
                            messageSender.prepare();
                            messageSender.send();
                        }
                        break;
                    case 21:
                    case 20:
                        sendMessage(jid, MYSMSID);
                        // For example, compressVideo reports 20 with the message id looked up by
                        // FILEID when the media key cannot be encrypted. That message is updated
                        // to "-2" and marked failed in the database.
                        DbFacade.markMessageFailed(context, MYSMSID);
                        break;
                    default:
                        break;
                }
                break;
            // Mode 651 reaches downloadAudio, and mode 600 reaches uploadAudio, which reports
            // status 10 with isNewMsg true.
            case MODE_VIDEO_SEND_RETRY:
            case MODE_VIDEO_DOWNLOAD:
                // In this group, status 10 sends the AUDIO_LIST_CODE message whether or not isNewMsg is set,
                // unlike the other two groups.
                switch (currentStatus) {
                    case 10:
                        msg = ChatMessage.createAudio(ChatMessage.AUDIO_LIST_CODE, refId,
                                mediaPassword, timer,
                                isEncrypted).getJson();
                        messageSender = new AudioUploadCallback(this, context, jid,
                                msg, 3, fileId, fileId);
                        messageSender.setEncrypted(isEncrypted);
                        messageSender.prepare();
                        messageSender.send();
                        break;
                    case 20:
                        sendMessage(jid, MYSMSID);
                        DbFacade.markMessageFailed(context, MYSMSID);
                        break;
                    default:
                        break;
                }
                break;
            // MODE_IMAGE_UPLOAD_RETRY is not listed here, so its reports are only broadcast.
            case MODE_IMAGE_SEND:
            case MODE_IMAGE_RETRY:
            case MODE_IMAGE_DOWNLOAD:
            case MODE_IMAGE_UPLOAD:
                switch (currentStatus) {
                    case 10:
                        if (isNewMsg) {
                            msg = ChatMessage.createAudio(ChatMessage.IMG_LIST_CODE, refId,
                                    mediaPassword, timer,
                                    isEncrypted).getJson();
                            messageSender = new PhotoUploadCallback(this, context,
                                    jid, msg, 6, fileId, fileId);
                            messageSender.setEncrypted(isEncrypted);
                            messageSender.prepare();
                            messageSender.send();
                        }
                        break;
                    case 20:
                        sendMessage(jid, MYSMSID);
                        DbFacade.markMessageFailed(context, MYSMSID);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * A missing REFID, FILEID, JID, AESENCRYPTED or TIMER makes getString throw. The exception is
     * logged, and no status is reported and no upload is started.
     */
    private void uploadImage(String param) {
        try {
            if (param != null) {
                JSONObject jsonParam = new JSONObject(param);

                String REFID = jsonParam.getString("REFID"),
                        FILEID = jsonParam.getString("FILEID"),
                        JID = jsonParam.getString("JID"),
                        sharedEncKey = jsonParam.getString("AESENCRYPTED"),
                        timer = jsonParam.getString("TIMER");
                boolean isEnc = jsonParam.optBoolean("ENC"),
                        isNew = jsonParam.optBoolean("isNewMsg");

                // The upload source is the prepared "<REFID>send" file under EncChat Images. When
                // it is absent, fileUploadPath stays null and is still passed to the report and
                // the upload task.
                File imageFile = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/" + REFID + "send");
                String fileUploadPath = null;
                if (imageFile.exists()) {
                    fileUploadPath = imageFile.getAbsolutePath();
                }

                AppLogger.logDebug(LOG_TAG, "imageUpload file path: "
                        + fileUploadPath);
                // Reported before the upload starts. For the image send modes with isNew true,
                // processUpdate sends the image message through PhotoUploadCallback at this point.
                reportStatus(null, JID, FILEID, fileUploadPath, REFID, sharedEncKey, 10, isNew, timer, isEnc, null, null);
                uploadImageToHttp(REFID, fileUploadPath, JID, 30, FILEID,
                        sharedEncKey, timer, isNew, System.currentTimeMillis(), isEnc);
            }
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
    }

    /**
     * Read by reportStatus as "MC", so the value set here reaches every later report from this
     * instance.
     */
    public void setMediaCount(int count) {
        this.mediaCount = count;
    }

    /**
     * Unlike the first upload, this reuses the FILEID and encrypted key from the request and
     * passes isNewMsg false, so no second file row is inserted.
     */
    private void retryAudioUpload(String param) {
        AppLogger.logInfo(LOG_TAG, "audioUploadRetry: param: " + param);
        try {
            if (param != null) {
                JSONObject jsonParam = new JSONObject(param);

                // refId is the last path segment of FILE_PATH; for example, "/x/EncChat
                // Audio/AUD_5.mp3" gives "AUD_5.mp3". A path with no '/' gives the whole string,
                // since lastIndexOf returns -1.
                String JID = jsonParam.getString("JID"),
                        FILE_PATH = jsonParam.getString("FILE_PATH"),
                        FILEID = jsonParam.getString("FILEID"),
                        timer = jsonParam.getString("TIMER"), sharedEncKey = jsonParam.getString("AESENCRYPTED"), refId = FILE_PATH.substring(FILE_PATH.lastIndexOf('/') + 1);
                boolean isEnc = jsonParam.optBoolean("ENC");

                reportStatus(null, JID, FILEID, FILE_PATH, refId, sharedEncKey, 10, false, timer, isEnc, null, null);

                File file = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Audio/" + refId + "send");
                // Prefers the prepared "<refId>send" copy under EncChat Audio when it exists, and
                // otherwise uploads FILE_PATH itself, with media mode 10.
                uploadAudioToHttp(refId, file.exists() ? file.getAbsolutePath() : FILE_PATH, JID, 10, FILEID, sharedEncKey, timer, isEnc, false);
            }
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "audioUploadRetry:e:" + e);
        }
    }

    /**
     * Prepares a new audio file for sending: it makes the "send" copy, encrypting it when ENC is
     * set, registers a file row, reports status 10 and starts the upload. Any exception, including
     * a missing JID, FILE_PATH or TIMER, is logged and ends the job.
     */
    private void uploadAudio(String param) {
        AppLogger.logInfo(LOG_TAG, "audioUpload: param: " + param);
        try {
            if (param != null) {
                JSONObject jsonParam = new JSONObject(param);
                String JID = jsonParam.getString("JID"),
                        FILE_PATH = jsonParam.getString("FILE_PATH"),
                        timer = jsonParam.getString("TIMER"), refId = "", FILEID;
                boolean isEnc = jsonParam.optBoolean("ENC");
                if (FILE_PATH != null) {
                    File file = new File(FILE_PATH);
                    // The file name doubles as the refId for the storage names used below; for
                    // example, FILE_PATH "/a/AUD_9.mp3" gives refId "AUD_9.mp3".
                    refId = file.getName();
                    String sharedPassword = "";
                    int duration = -1;
                    if (isEnc) {
                        // A plain copy in the temp directory is made first. It is the input for
                        // both encryption passes and for reading the duration.
                        copyFile(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Audio/" + refId,
                                DataAccessUtil.tempDir() + refId);

                        // A new random key is made for each send. CipherHelper encrypts it for
                        // JID, and the result is the password sent with the message.
                        AesKey sharedKey = CryptoUtils.generateAesKey();
                        CipherHelper encryptHelper = new CipherHelper(context, JID, CipherAction.ENCRYPT_KEY, sharedKey);
                        sharedPassword = encryptHelper.getOutput();
                        // Without an encrypted key the recipient could not decrypt, so the job
                        // stops before any file is encrypted, registered or reported.
                        if (sharedPassword == null || sharedPassword.isEmpty()) {
                            AppLogger.logError(LOG_TAG, "audioUpload: media key could not be encrypted for " + JID);
                            return;
                        }

                        // The shared-key pass names "<refId>send" under EncChat Audio, and that
                        // send name is the path uploaded at the end of this method.
                        FileCipher sendCipher = new FileCipher(context, sharedKey);
                        sendCipher.initParts("tempEnc/", refId, "EncChat Audio/", refId + "send");
                        sendCipher.processFile(CryptoDirection.Encrypt);

                        // The second pass uses the device master key from KeyManager and names the
                        // plain refId under EncChat Audio, apart from the send copy.
                        byte[] aesAudio = new KeyManager(context).getMasterKey();
                        AesKey dataKey = new AesKey(aesAudio);
                        FileCipher masterCipher = new FileCipher(context, dataKey);
                        masterCipher.initParts("tempEnc/", refId, "EncChat Audio/", refId);
                        masterCipher.processFile(CryptoDirection.Encrypt);

                        // The duration is read from the temp copy. If MediaPlayer fails, millis
                        // stays 0, the player is still released, and the duration becomes 0.
                        String mediaPath = DataAccessUtil.tempDir() + refId;
                        MediaPlayer mp = new MediaPlayer();
                        long millis = 0;
                        try {
                            mp.setDataSource(mediaPath);
                            mp.prepare();
                            millis = mp.getDuration();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mp.release();

                        // Converts milliseconds to whole seconds, rounding half up; for example,
                        // 61499 ms gives 61 and 61500 ms gives 62.
                        duration = (int) Math.round(millis / 1000.0);
                    } else {
                        // Without encryption the send copy is a byte copy, sharedPassword stays ""
                        // and duration stays -1.
                        copyFile(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Audio/" + refId,
                                Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Audio/" + refId + "send");
                    }

                    // Element [1] of insertFile's result is used as the FILEID for the report and
                    // the upload. 41 is the type value passed for audio here.
                    FILEID = DbFacade.insertFile(context, JID, 41, refId,
                            refId, "EncChat Audio/", FILE_PATH)[1];
                    setMediaCount(duration);
                    // isNewMsg is true here. Under MODE_VIDEO_DOWNLOAD, processUpdate reacts by
                    // sending the AUDIO_LIST_CODE message.
                    reportStatus(null, JID, FILEID, FILE_PATH, refId, sharedPassword, 10, true, timer, isEnc, null, null);
                    uploadAudioToHttp(refId, Environment.getExternalStorageDirectory()
                            + DataAccessUtil.ROOT_DIR + "EncChat Audio/" + refId + "send", JID, 10, FILEID,
                            sharedPassword, timer, isEnc, true);
                }
            }

        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "audioUpload:e:" + e);
        }
    }


    /**
     * Resumes a video send from the STATUS marker in the request. "-4" re-encrypts and uploads;
     * any other non-empty value except "-3" re-uploads the existing send file; an empty value or
     * "-3" recompresses from scratch.
     */
    private void retryVideoCompress(String param) {
        AppLogger.logInfo(LOG_TAG, "videoCompressRetry: param: " + param);
        try {
            if (param != null) {
                JSONObject jsonParam = new JSONObject(param);
                String JID = jsonParam.getString("JID"),
                        filePath = jsonParam.optString("FILE_PATH"),
                        refId;
                // Falls back to "<ROOT_DIR>EncChat Video/<REFID>" under external storage when
                // FILE_PATH is missing or empty.
                if (filePath == null || filePath.length() <= 0) {
                    filePath = Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + jsonParam.optString("REFID");
                }
                // For example, ".../EncChat Video/VID_7.mp4" gives refId "VID_7.mp4", which names
                // the temp, storage and send files below.
                refId = filePath.substring(filePath.lastIndexOf('/') + 1);

                String timer = jsonParam.getString("TIMER"),
                        FILEID = jsonParam.getString("FILEID"),
                        status = jsonParam.optString("STATUS");
                String sharedEncKey = jsonParam.optString("AESENCRYPTED");
                boolean isEnc = jsonParam.optBoolean("ENC");

                if (processingFileIds == null) {
                    processingFileIds = new ArrayList<String>();
                }

                // Added before the checks, so every early return below must remove it again.
                processingFileIds.add(FILEID);


                // Tries three places in order: the path as given, the path under the temp
                // directory, and the path under EncChat Video.
                File origFile = new File(filePath);
                if (!origFile.exists()) {
                    origFile = new File(DataAccessUtil.tempDir() + filePath);
                    if (!origFile.exists()) {
                        origFile = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Video/" + filePath);
                    }
                }

                // "-5" is the marker handleUploadFailure writes through updateFileOther, and "-3"
                // is the one compressVideo writes. Only with "-5" does a missing source not end
                // the retry here.
                if (!origFile.exists() && !status.equals("-5")) {
                    AppLogger.logInfo(LOG_TAG, "processCompleteError:");
                    String msgId = DbFacade.getMessageIdByFileId(context, JID, FILEID);
                    reportStatus(msgId, JID, FILEID, filePath, refId, sharedEncKey, 20, false, timer, isEnc, null, "File not found");

                    // Removes every copy of FILEID. The s-- keeps the index on the element that
                    // shifted into the removed slot, so adjacent duplicates are also removed.
                    for (int s = 0; s < processingFileIds.size(); s++) {
                        if (processingFileIds.get(s).equals(FILEID)) {
                            processingFileIds.remove(s);
                            s--;
                        }
                    }
                    return;
                }

                // For example, STATUS "-5" goes to the plain re-upload below, and STATUS "" or
                // "-3" goes to compressVideo.
                if (status.length() > 0 && !status.equals("-3")) {
                    // A new shared key is made, so the send file is rebuilt and the newly
                    // encrypted key replaces the one in the request.
                    if (status.equals("-4")) {
                        AesKey sharedKey = CryptoUtils.generateAesKey();
                        CipherHelper encryptHelper = new CipherHelper(context, JID, CipherAction.ENCRYPT_KEY, sharedKey);
                        String keyEnc = encryptHelper.getOutput();
                        // Key failure stops the retry only for encrypted sends. Unencrypted sends
                        // go on and pass "" as the key.
                        if (isEnc && (keyEnc == null || keyEnc.isEmpty())) {
                            AppLogger.logError(LOG_TAG, "videoCompressRetry: media key could not be encrypted for " + JID);
                            String msgId = DbFacade.getMessageIdByFileId(context, JID, FILEID);
                            reportStatus(msgId, JID, FILEID, filePath, refId, "", 20, false, timer, isEnc, null, "Key encryption failed");
                            for (int s = 0; s < processingFileIds.size(); s++) {
                                if (processingFileIds.get(s).equals(FILEID)) {
                                    processingFileIds.remove(s);
                                    s--;
                                }
                            }
                            return;
                        }

                        // Rewrites the stored EncChat Video/refId copy under the master key, using
                        // the temp file named refId as its source.
                        byte[] aesVideo = new KeyManager(context).getMasterKey();
                        AesKey dataKey = new AesKey(aesVideo);
                        FileCipher cipher = new FileCipher(context, dataKey);
                        cipher.initParts("tempEnc/", refId, "EncChat Video/", refId);
                        cipher.processFile(CryptoDirection.Encrypt);

                        // The send copy is encrypted with the new shared key, or for unencrypted
                        // sends copied byte for byte from the temp file.
                        if (isEnc) {
                            cipher = new FileCipher(context, sharedKey);
                            cipher.initParts("tempEnc/", refId, "EncChat Video/", refId + "send");
                            cipher.processFile(CryptoDirection.Encrypt);
                        } else {
                            copyFile(DataAccessUtil.tempDir() + refId,
                                    Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + refId + "send");
                        }

                        // prevStepValid false reports status 10 with isNewMsg false. Under
                        // MODE_VIDEO_COMPRESS_RETRY, processUpdate has no case for 10, so that
                        // report is only broadcast.
                        handleUploadFailure(refId, Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + refId + "send", JID, (!isEnc ? "" : keyEnc), FILEID, timer, isEnc, false);
                    } else {
                        // Reuses the request's encrypted key and the existing "<refId>send" file,
                        // with no re-encryption.
                        sharedEncKey = jsonParam.optString("AESENCRYPTED");
                        String filePathSend = Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + refId + "send";

                        handleUploadFailure(refId, filePathSend, JID, sharedEncKey, FILEID, timer, isEnc, false);
                    }

                } else {
                    // Recompresses with a new refId. prevStepValid false reuses the request's
                    // FILEID and reports status 8 with isNewMsg false, so no second video message
                    // is sent.
                    compressVideo(true, null,false);
                }

            }
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "videoCompressRetry:e:" + e);
        }

    }

    // Rotates the image in tempEnc/ according to its EXIF orientation and saves it as JPEG.
    final void rotateImageByExif(String fileName) {
        try {
            // The file is read from and written back to the temp directory, so callers must put
            // the image there first.
            File file = new File(DataAccessUtil.tempDir() + fileName);
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A file that cannot be decoded as a bitmap is left untouched.
            if (bm == null) {
                return;
            }
            // A missing tag reads as 1, which falls into the final else and returns without
            // rewriting.
            int orientation = new ExifInterface(file.toString()).getAttributeInt("Orientation", 1);
            AppLogger.logDebug(LOG_TAG, " image orientation: "
                    + orientation);
            Matrix matrix = new Matrix();
            // Only EXIF values 6, 3 and 8 rotate, by 90, 180 and 270 degrees. Every other value,
            // including mirrored ones, returns without changing the file.
            if (orientation == 6) {
                matrix.postRotate(90.0F);
            } else if (orientation == 3) {
                matrix.postRotate(180.0F);
            } else if (orientation == 8) {
                matrix.postRotate(270.0F);
            } else {
                return;
            }
            // Filtering is on. For 90 and 270 degrees the new bitmap has width and height swapped;
            // for example, 4000x3000 becomes 3000x4000.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            bm.recycle();
            // Overwrites the source file in place as a JPEG at quality 90. The decoded original
            // was recycled just before, so only the rotated bitmap is written.
            FileOutputStream out = new FileOutputStream(file);
            try {
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }

            AppLogger.logDebug(LOG_TAG, "image orientation finish: "
                    + orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts an audio download from the nested JSON message in the request. A parse failure is
     * logged, and the fields already read keep their values for the checks below.
     */
    public void downloadAudio(String param) {
        AppLogger.logInfo(LOG_TAG, "\tdownloadAudio:param2:" + param);

        boolean isEnc = false;
        String jid = null, audioObj = null, msgId = null, sharedPassword = null, id = null;
        try {
            JSONObject jsonObject = new JSONObject(param);
            isEnc = jsonObject.optBoolean("ENC");
            jid = jsonObject.optString("JID");
            id = jsonObject.optString("FILEID");
            msgId = jsonObject.optString("MSGID");
            audioObj = jsonObject.optString("JSON");
            // The media key is read from the nested message's "key" field rather than from
            // AESENCRYPTED.
            sharedPassword =  new JSONObject(audioObj).optString("key");

        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "downloadAudio:e:" + e);
        }

        // optString returns "" rather than null for a missing key, so this check fails only when
        // the outer JSON itself could not be parsed.
        if (jid != null && audioObj != null) {

            ChatMessage jcMsg = new ChatMessage(true, audioObj, null);
            String refId = DbFacade.getFileNameByUrl(
                    context, jcMsg.downloadUrl);

            AppLogger.logInfo(LOG_TAG, "refId getRefId_jzFile_fromDlLink: " + refId);
            AppLogger.logInfo(LOG_TAG, "refId getRefId_jzFile_fromDlLink: " + (refId != null));

            // A URL already known to the database reuses its stored file name and refreshes that
            // row's timestamp, so repeated downloads share one local file.
            if (refId != null) {
                DbFacade.updateFileTimestamp(context,
                        refId);
            } else {
                // New downloads get a time-based name; for example, a clock of 12345 ms gives
                // "AUD_12345.mp3". The nested message's refId is stored as the timestamp column.
                refId = "AUD_[SYSTEMTIME]".replace(
                        "[SYSTEMTIME]", System.currentTimeMillis()
                                + ".mp3");
                String timestamp = jcMsg.refId;
                DbFacade.insertFileIfAbsent(context,
                        "", timestamp, jcMsg.downloadUrl,
                        "", "", jid, refId, id);
            }

            AppLogger.logInfo(LOG_TAG, "\tdownloadAudio:jcMsg.imgDlLink:" + jcMsg.getContent());

            boolean isError = jcMsg.downloadUrl == null;
            AppLogger.logInfo(LOG_TAG, "\tdownloadAudio:isError:" + isError);
            if (!isError) {
                AppLogger.logInfo(LOG_TAG, "refId as file name: " + refId);
                AppLogger.logInfo(LOG_TAG, "aes: "
                        + sharedPassword);
                // The download runs in AudioDownloadProcessor with media mode 10. The same refId
                // is passed twice, as both file name and reference.
                AudioDownloadProcessor videoDownloadHandler = new AudioDownloadProcessor(this, context,
                        refId, null, jcMsg.downloadUrl, jcMsg.fileSize,
                        msgId, jid, refId, sharedPassword, isEnc);
                videoDownloadHandler.startAsync(10);
            }
        }

    }

    /**
     * Copies inputPath to outputPath byte for byte, creating the output directories. Errors are
     * logged and not rethrown, so callers go on even when the copy failed.
     */
    void copyFile(String inputPath, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            //create output directory if it doesn't exist
            File src = new File(inputPath);
            File dest = new File(outputPath);
            // mkdirs returns true only when it creates the directories, so the no-media marker is
            // added just once, to a new folder.
            if (dest.getParentFile().mkdirs()) {
                DataAccessUtil.createNoMediaFile(dest.getParentFile());
            }

            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            // Reads in 1024-byte blocks until read returns -1 at end of stream. An empty source
            // produces an empty output file.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            in.close();

            out.close();

        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "copyFile error: " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    /**
     * Thin wrapper that builds a MediaUploadTask from the arguments and starts it with mode_media.
     * uploadImage passes 30.
     */
    public void uploadImageToHttp(String refId, String fileUploadPath, String jid, int mode_media, String FILEID, String sharedPassword, String timer, boolean isNewMsg, long timestamp, boolean isEnc) {
        AppLogger.logInfo(LOG_TAG, "uploadToHttp_Image:mode_media:" + mode_media);
        MediaUploadTask httpUploader = new MediaUploadTask(this, context, refId, fileUploadPath, jid, isEnc,
                jid, refId, isEnc, sharedPassword, fileUploadPath, timer, timestamp, FILEID, isNewMsg);
        httpUploader.startAsync(mode_media);
    }

    /**
     * Thin wrapper that builds an AudioUploadProcessor and starts it with mode_media. Both audio
     * paths in this class pass 10.
     */
    public void uploadAudioToHttp(String refId, String filePath, String jid, int mode_media, String FILEID, String sharedPassword, String timer, boolean isEnc, boolean isNewMsg) {
        AppLogger.logInfo(LOG_TAG, "uploadToHttp_audio: mode_media: " + mode_media);
        AppLogger.logInfo(LOG_TAG, "uploadToHttp_audio: filename: " + refId);
        AppLogger.logInfo(LOG_TAG, "uploadToHttp_audio: fullPath: " + filePath);
        AudioUploadProcessor audioUploadHandler = new AudioUploadProcessor(this, context, refId, filePath, jid, isEnc, isEnc, refId, jid, sharedPassword, filePath, timer, FILEID, isNewMsg);
        audioUploadHandler.startAsync(mode_media);
    }

    /**
     * Marks the file row with "-5" before uploading. retryVideoCompress reads that marker back, so
     * a later retry skips straight to re-uploading the send file.
     */
    public void handleUploadFailure(String refId, String filePathSend, String jid, String sharedEncKey, String FILEID, String timer, boolean isEnc, boolean prevStepValid) {
        DbFacade.updateFileOther(context, FILEID, refId, "-5");
        // prevStepValid becomes isNewMsg in the report and in the upload, so a retried upload is
        // not announced as a new message.
        reportStatus(null, jid, FILEID, filePathSend, refId, sharedEncKey, 10, prevStepValid, timer, isEnc, null, null);

        // Videos always upload with media mode 20.
        uploadVideoToHttp(refId, filePathSend, jid, 20, sharedEncKey, FILEID, timer, isEnc, prevStepValid);
    }

    /**
     * Compresses a video for sending: it picks a refId, saves a thumbnail, registers or reuses the
     * file row, encrypts a new media key, reports status 8, copies the source, and starts FFmpeg.
     * VideoSendProcessor receives all of this state for the steps after compression.
     */
    public void compressVideo(boolean isLocal, String refIdTemp, boolean prevStepValid) throws JSONException {
        AppLogger.logInfo(LOG_TAG, "videoCompress-start");
        // For example, null gives "VID_<millis>.mp4", "clip" gives "clip.mp4", and "clip.mp4"
        // stays unchanged, because the check is a contains test and not a suffix test.
        String refId = refIdTemp;
        if (refIdTemp == null) {
            refId = "VID_" + System.currentTimeMillis() + ".mp4";
        } else {
            if (!refIdTemp.contains(".mp4"))
                refId = refIdTemp + ".mp4";
        }

        DataAccessUtil.checkSubDir("EncChat Video/");
        DataAccessUtil.checkSubDir("video_tb/");

        // JID, FILE_PATH and TIMER are required. getString throws JSONException to the caller
        // before any file or database work.
        JSONObject jsonParam = new JSONObject(requestJson);
        boolean isEnc = false;
        String jid = jsonParam.getString("JID"),
                filePath = jsonParam.getString("FILE_PATH"),
                timer = jsonParam.getString("TIMER"), FILEID = null;
        isEnc = jsonParam.optBoolean("ENC");

        // MEDIA_CHOSEN_MODE defaults to 0 when absent and is only passed on to VideoSendProcessor.
        int mediaChosenMode = jsonParam.optInt("MEDIA_CHOSEN_MODE");
        jsonParam.optString("URI");

        Bitmap thumbnail = VideoProcessor.getThumnailFromPath(filePath);


        // The thumbnail name is refId without its extension; for example, "VID_5.mp4" gives
        // "VID_5". It keys both the thumbnail file and mediaPathByRefId.
        String thumbName = stripExtension(refId);
        mediaPathByRefId.put(thumbName, filePath);
        DataAccessUtil.getInstance().storeThumbnailFile(thumbnail, thumbName, "video_tb/");
        // true inserts a new file row of type 31 and uses element [1] as the FILEID. false reuses
        // the request's FILEID, which must then be present.
        if (prevStepValid) {
            FILEID = DbFacade.insertFile(
                    context, jid, 31, refId, refId,
                    "EncChat Video/", filePath)[1];
        } else {
            FILEID = jsonParam.getString("FILEID");
        }

        encryptedByFileId.put(FILEID, isEnc);

        if (processingFileIds == null) {
            processingFileIds = new ArrayList<String>();
        }

        processingFileIds.add(FILEID);

        // The key is made and encrypted for every send, but it is checked only when isEnc is set.
        // reportStatus drops it for unencrypted sends.
        AesKey sharedKey = CryptoUtils.generateAesKey();
        String aesPassword = "";

        CipherHelper encryptHelper = new CipherHelper(context, jid, CipherAction.ENCRYPT_KEY, sharedKey);
        aesPassword = encryptHelper.getOutput();
        // A failure here reports status 20, which marks the message failed, and removes every copy
        // of FILEID from processingFileIds before returning.
        if (isEnc && (aesPassword == null || aesPassword.isEmpty())) {
            AppLogger.logError(LOG_TAG, "videoCompress: media key could not be encrypted for " + jid);
            String msgId = DbFacade.getMessageIdByFileId(context, jid, FILEID);
            reportStatus(msgId, jid, FILEID, filePath, refId, "", 20, false, timer, isEnc, null, "Key encryption failed");
            for (int s = 0; s < processingFileIds.size(); s++) {
                if (processingFileIds.get(s).equals(FILEID)) {
                    processingFileIds.remove(s);
                    s--;
                }
            }
            return;
        }

        // Status 8 triggers the video message in processUpdate's media group when prevStepValid is
        // true. It is sent before compression has started.
        reportStatus(null, jid, FILEID, filePath, refId, aesPassword, 8, prevStepValid, timer, isEnc, null, null);
        // Keeps an uncompressed copy under EncChat Video with the new refId. retryVideoCompress
        // later looks for the source there.
        copyFile(filePath, Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + refId);

        // "-3" is the marker that makes retryVideoCompress recompress from scratch if the job is
        // interrupted at this stage.
        DbFacade.updateFileOther(context, FILEID, filePath, "-3");

        // Clears any earlier cancel mark for this refId, so a cancel requested before this point
        // does not affect the new job.
        MediaUploader.resetCancel(refId);

        String outputPath = new File(DataAccessUtil.tempDir() + refId).getAbsolutePath();
        if (new File(outputPath).getParentFile().mkdirs()) {
            DataAccessUtil.createNoMediaFile(new File(outputPath).getParentFile());
        }
        AppLogger.logDebug(LOG_TAG, "videoCompress:outputPath:" + outputPath);

        // The compression input is a separate copy named outputPath plus "forCompress"; for
        // example, ".../VID_5.mp4forCompress". FFmpeg never reads the user's original file.
        String forCompression = outputPath + "forCompress";

        copyFile(filePath, forCompression);
        VideoSettings settings = VideoSettings.createHighQuality(forCompression, outputPath);

        // This is the same file as outputPath. If it does not exist yet, the settings' input is
        // copied there, so an uncompressed file exists at the output path before FFmpeg runs.
        File checkCreatedFile = new File(DataAccessUtil.tempDir() + refId);
        if (!checkCreatedFile.exists()) {
            copyFile(settings.getInputPath(), settings.getOutputPath());
        }


        // The FFmpeg call receives the VideoSendProcessor callback, which carries the key, refId,
        // FILEID and flags needed after compression.
        FFmpegWrapper videoCompressor = new FFmpegWrapper();
        videoCompressor.compressVideo(context, forCompression, settings.getOutputPath(),
                new VideoSendProcessor(this, jid, FILEID, filePath, refId, aesPassword, prevStepValid, timer, isEnc, settings, forCompression, sharedKey, isLocal, thumbName, mediaChosenMode));
    }

    /**
     * The value is sent as "CC" in every later status report from this instance.
     */
    public void setChunkCount(int chunks) {
        this.chunkCount = chunks;
    }


    /**
     * Starts a video download from the nested JSON message in the request. Unlike downloadAudio,
     * the key comes from the outer AESENCRYPTED field.
     */
    public void downloadVideo(String param) {

        String jid = null, jcMsgStr = null, msgId = null, id = null, sharedPassword = null;
        boolean isEnc = false;
        try {
            JSONObject jsonFile = new JSONObject(param);
            jid = jsonFile.optString("JID");
            jcMsgStr = jsonFile.optString("JSON");
            msgId = jsonFile.optString("MSGID");
            id = jsonFile.optString("FILEID");
            sharedPassword = jsonFile.optString("AESENCRYPTED");
            isEnc = jsonFile.optBoolean("ENC");
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, "downloadVideo:e:" + e);
        }

        if (jid != null && jcMsgStr != null) {

            ChatMessage jcMsg = new ChatMessage(true, jcMsgStr, null);
            String refId = DbFacade.getFileNameByUrl(
                    context, jcMsg.fileUrl);

            if (refId != null) {
                DbFacade.updateFileTimestamp(context,
                        refId);
            } else {
                // New videos get "VID_" plus the clock in milliseconds with no extension; for
                // example, "VID_12345".
                refId = "VID_[SYSTEMTIME]".replace(
                        "[SYSTEMTIME]", System.currentTimeMillis()
                                + "");
                String timestamp = jcMsg.refId;
                DbFacade.insertFileIfAbsent(context,
                        jcMsg.thumbnailName, timestamp, jcMsg.fileUrl, jcMsg.fileSize,
                        "", jid, refId, id);
                // stripExtension leaves "VID_12345" unchanged because it has no dot. The thumbnail
                // from the message is stored only when the file row is new.
                String thumbName = stripExtension(refId);
                DataAccessUtil.getInstance().storeThumbnailBase64(thumbName, jcMsg.thumbnailName, 31);
            }

            boolean isError = jcMsg.fileUrl == null;
            if (!isError) {
                VideoProcessingTask videoDownloadHandler = new VideoProcessingTask(this, context,
                        refId, null, jcMsg.fileUrl, jcMsg.fileSize, msgId, jid,
                        id, refId, sharedPassword, isEnc);
                // The download runs in VideoProcessingTask with media mode 20, using the request's
                // FILEID together with the refId.
                videoDownloadHandler.startAsync(20);
            }
        }

    }


    public void uploadVideoToHttp(String refId, String filePathSend, String jid, int mode_media, String sharedEncKey, String FILEID, String timer, boolean isEnc, boolean isNewMsg) {
        AppLogger.logInfo(LOG_TAG, "uploadToHttp_video:mode_media: " + mode_media + " || aes:" + sharedEncKey);
        FileUploadProcessor videoUploadHandler = new FileUploadProcessor(this, context, refId, filePathSend,
                jid, isEnc, FILEID, refId, jid, sharedEncKey, filePathSend, timer, isNewMsg, isEnc);
        videoUploadHandler.startAsync(mode_media);
    }

    /**
     * Unlike the other handlers, this one catches nothing, so invalid request JSON throws to
     * retryPending's caller.
     */
    public void downloadImage(String param) throws JSONException {
        AppLogger.logInfo(LOG_TAG, "downloadImage:retryCount:" + param);
        JSONObject jsonParams = new JSONObject(param);
        String jid, jcMsgStr, sharedPassword, timer, id,msgId;
        boolean isEnc;

        jid = jsonParams.optString("JID");
        jcMsgStr = jsonParams.optString("JSON");
        msgId = jsonParams.optString("MSGID");
        id = jsonParams.optString("FILEID");
        sharedPassword = jsonParams.optString("AESENCRYPTED");
        // TIMER defaults to "0" and ENC defaults to false when absent.
        timer = jsonParams.optString("TIMER", String.valueOf(0));
        isEnc = jsonParams.optBoolean("ENC", false);

        // optString never returns null, so this check passes whenever the request JSON parsed.
        if (jid != null && jcMsgStr != null) {

            ChatMessage jcMsg = new ChatMessage(true, jcMsgStr, null);
            String refId = DbFacade.getFileNameByUrl(
                    context, jcMsg.fileUrl);
            AppLogger.logInfo(LOG_TAG, "refId:" + refId);

            if (refId != null) {
                DbFacade.updateFileTimestamp(context,
                        refId);
            } else {
                // New images get "IMG_" plus the clock in milliseconds with no extension; for
                // example, "IMG_12345".
                refId = "IMG_[SYSTEMTIME]".replace(
                        "[SYSTEMTIME]", String.valueOf(System.currentTimeMillis()));
                String timestamp = jcMsg.refId;
                DbFacade.insertFileIfAbsent(context,
                        jcMsg.thumbnailName, timestamp, jcMsg.fileUrl, jcMsg.fileSize,
                        "", jid, refId, id);
                AppLogger.logInfo(LOG_TAG, "downloadImage:insertJzFile_fromJcMsg:" + refId);
            }
            // Unlike downloadVideo, the thumbnail is stored whenever the message carries one, even
            // when the file row already exists. The returned name is only logged.
            if (jcMsg.thumbnailName != null && jcMsg.thumbnailName.length() > 0) {
                AppLogger.logInfo(LOG_TAG, "downloadImage:jcMsg.base64 != null");
                String temp = stripExtension(refId);
                AppLogger.logInfo(LOG_TAG, "downloadImage:jcMsg.base64 != null:" + refId);
                String thumbName = DataAccessUtil.getInstance().storeThumbnailBase64(temp, jcMsg.thumbnailName, 10);

                AppLogger.logInfo(LOG_TAG, "downloadImage:jcMsg.base64 != null:sysFileName:" + thumbName);

            }

            AppLogger.logInfo(LOG_TAG, "downloadImage:jcMsg.imgDlLink:" + jcMsg.fileUrl);

            // The download runs in ImageProcessingTask with media mode 30. Without a URL, only the
            // file row and thumbnail steps above take effect.
            if (jcMsg.fileUrl != null) {
                ImageProcessingTask imageHandler = new ImageProcessingTask(this, context,
                        refId, null, jcMsg.fileUrl, jcMsg.fileSize, msgId, jid,
                        refId, timer, isEnc, sharedPassword, id);
                imageHandler.startAsync(30);
            }

        }

    }


    /**
     * For example, "VID_1.mp4" gives "VID_1" and "a.b.mp4" gives "a.b". A name whose only dot is
     * its first character, like ".x", is returned whole because pos is 0.
     */
    static String stripExtension(String fileName) {
        // Get position of last '.'.
        int pos = fileName.lastIndexOf(".");

        // If there wasn't any '.' just return the string as is.
        if (pos <= 0) return fileName;

        // Otherwise return the string, up to the dot.
        return fileName.substring(0, pos);
    }
}
