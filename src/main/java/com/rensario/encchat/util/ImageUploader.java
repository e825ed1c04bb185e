/*
 * Uploads an image to the server for the account and retries on failure. startUpload fetches an
 * XMPP token, and fireUpload posts the image file as a multipart stream with account fields
 * through CustomHttpClient and reads the JSON reply. processCompleteInternal then either ends with
 * processComplete or calls startUpload again, so these three methods form a loop bounded by
 * retryCount. setImage must be called before startUpload, because fireUpload reads the image path.
 * Progress reaches an ImageLoadCallback through UploadProgressCallback, which writes the progress
 * and resultCode fields.
 */
package com.rensario.encchat.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.encchat.app.ApiConstants;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.ec.encchat.util.img.ImageLoadCallback;

import enc.dallas.krypto.activation.AccountStatus;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

public class ImageUploader {
    public static final String COMPLETE_HEADER = "JC-COMPLETE";
    public static final String DESCRIPTION_HEADER = "JC-DESCRIPTION";
    public static final int ERROR_CODE_21 = 21;
    public static final int ERROR_CODE_22 = 22;
    public static final String FILENAME_HEADER = "JC-FILENAME";
    public static final String JID_HEADER = "JC-JID";
    public static final String JID_KEY = "JID";
    public static final String MASTER_KEY_KEY = "MASTER_KEY";
    public static final String PASS_KEY = "PASS";
    public static final int STATE_ONE = 1;
    public static final int STATE_THREE = 3;
    public static final int STATE_TWO = 2;
    public static final String ROOM_JID_HEADER = "JC-ROOM-JID";
    public static final String TL_MSG_ID_HEADER = "JC-TL-MSG-ID";
    public static final String TOKEN_HEADER = "JC-TOKEN";
    public static final String TOKEN_KEY = "TOKEN";
    public static final int TYPE_CHATROOM_LOGO = 3;
    public static final int TYPE_DOODLE = 5;
    public static final int TYPE_MEDIA = 2;
    public static final int TYPE_PROFILE = 1;
    public static final int TYPE_PROFILE_COVER = 6;
    public static final int TYPE_TIMELINE = 4;
    public static final String UPLOAD_TYPE_HEADER = "JC-UPLOAD-TYPE";
    public static final String UPLOAD_TYPE_KEY = "UPLOAD_TYPE";
    /**
     * Shared by all instances, so two uploaders created in the same millisecond still get distinct
     * uploadId values.
     */
    private static int instanceCounter = 0;
    private static long lastTimestamp = 0;
    private AppPreferences accountSettings;
    private String description = null;
    private Context context;
    ImageLoadCallback imageRef = null;
    private ImageItem image = null;
    private TransferCallback listener = null;
    CustomHttpClient uploadClient;
    private int uploadType = 0;
    private String response = null;
    private int retryCount = 0;
    int progress = 0;
    int resultCode = 0;
    private String token = null;
    private String uploadId = null;

    public ImageUploader(Context context, int type) {
        this.context = context;
        this.uploadType = type;
        // The first instance gets "ImgUploadObj:", the current milliseconds, ":0"; in the shown
        // code the id only tags the log line in processComplete.
        this.uploadId = "ImgUploadObj:" + System.currentTimeMillis() + ":" + instanceCounter;
        instanceCounter++;
    }

    public ImageUploader(Context context, int type, ImageLoadCallback imageRef) {
        this.context = context;
        this.uploadType = type;
        this.uploadId = "ImgUploadObj:" + System.currentTimeMillis() + ":" + instanceCounter;
        instanceCounter++;
        this.imageRef = imageRef;
        // Without an imageRef no listener is made, and the listener handed to CustomHttpClient in
        // fireUpload is null.
        if (this.imageRef != null) {
            this.listener = new UploadProgressCallback(this);
        }
    }

    /**
     * Builds the URL from AppConfig.BASE_URL_ONLY and the script name alone.
     */
    public static String uploadUrl(String credential) {
        return AppConfig.BASE_URL_ONLY + "upload_file.php";
    }

    /**
     * Maps the TYPE_* codes to their names, so 4 gives "TIMELINE"; any other code gives "".
     */
    public static String typeName(int typeId) {
        String uploadTypeStr = "";
        switch (typeId) {
            case 1:
                uploadTypeStr = "PROFILE";
                break;
            case 2:
                uploadTypeStr = "MEDIA";
                break;
            case 3:
                uploadTypeStr = "CHATROOM_LOGO";
                break;
            case 4:
                uploadTypeStr = "TIMELINE";
                break;
            case 5:
                uploadTypeStr = "DOODLE";
                break;
            case 6:
                uploadTypeStr = "PROFILE_COVER";
                break;
        }
        return uploadTypeStr;
    }

    /**
     * Ends with code 2 for a null or empty key, and with code 21 when the device has no network or
     * the XMPP connection is offline. Otherwise it sends the upper-cased key as a chat message
     * with a delivery-receipt request and returns it. A NotConnectedException during the send is
     * only printed, and the key is still returned.
     */
    private String requestToken(String accesskey) {
        if (accesskey == null || accesskey.length() <= 0) {
            processComplete(2);
            return null;
        }
        String masterKey = accesskey.toUpperCase();
        ChatMessage msgObj = new ChatMessage();
        msgObj.setUnformatted(99, masterKey, null);
        String msgString = msgObj.getJson();
        if (!ChatService.isNetworkConnected(this.context)) {
            processComplete(21);
            return null;
        } else if (!ConnectionManager.getInstance(this.context).isOnline()) {
            processComplete(21);
            return null;
        } else {
            Message msg = new Message("-999" + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
            msg.setBody(msgString);
            DeliveryReceiptRequest dr = new DeliveryReceiptRequest();
            msg.addExtension(dr);
            AppUtils.logDebug("ImageUploadObj", "requestToken:msg.getPacketID:" + msg.getStanzaId());
            try {
                ConnectionManager.getInstance(this.context).getConnection().sendStanza(msg);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
            return masterKey;
        }
    }

    // Retries the upload until it succeeds or five attempts have been made.
    private void processCompleteInternal(int state) {
        boolean done;
        AppLogger.logInfo("ImageUploadObj", "processCompleteInternal:" + state);
        // The count is raised before the test. Failures at counts 1 to 4 restart the upload, and
        // the fifth call ends with processComplete whatever the state, so one startUpload leads to
        // at most five attempts.
        this.retryCount++;
        if (state == 1 || this.retryCount >= 5) {
            done = true;
        } else {
            done = false;
        }
        if (done) {
            processComplete(state);
        } else {
            startUpload();
        }
    }

    private void fireUpload(String keyString) {
        // An upload is attempted only for a profile upload in secure mode. Any other case reports
        // 22, which is not 1, so it is retried like a failure until the fifth call.
        if (AppConfig.IS_SECURE_MODE && this.uploadType == 1) {
            try {
                String response_url = ApiConstants.ENDPOINT_URL_Q;
                RsaKeySet clientAccount = new KeyManager(this.context).loadKeys();
                AccountStatus apm = AccountStatus.loadFromPreferences(this.context);
                HashMap<String, String> hashParams = new HashMap<>();
                AccountStatus apm2 = AccountStatus.loadFromPreferences(this.context);
                hashParams.put("MASKINGID", clientAccount.getMaskingId());
                hashParams.put("JID", apm2.getAccountIdAlt());
                hashParams.put("HOST", AppConfig.HOLDER_VALUE_B);
                // The token sent to the server comes from the stored account status for this
                // endpoint.
                hashParams.put("TOKEN", apm.selectToken(response_url));
                hashParams.put("IMSI", clientAccount.getDeviceImsi(this.context));
                hashParams.put("IMEI", clientAccount.getDeviceImei(this.context));
                hashParams.put("LINH", "1");
                hashParams.put("AVATAR", "jpeg");
                // The image is read where DataAccessUtil saved it (ROOT_DIR + its folder and path).
                File uploadFile = new File(android.os.Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + this.image.getFullPath());
                FileInputStream fis = new FileInputStream(uploadFile);
                CustomHttpClient httpClient = new CustomHttpClient(this.listener);
                AppLogger.logDebug("CustomHttp", "fireUploadHttp : " + hashParams.keySet());
                try {
                    // fis.available() is passed as the content length, and the stream is closed
                    // whether or not the upload throws.
                    this.response = httpClient.uploadStream(response_url, fis, hashParams, fis.available(), this.image.path, "image/jpeg");
                } finally {
                    fis.close();
                }
                JsonResultHandler json = new JsonResultHandler(this.response);
                AppLogger.logDebug("CustomHttp", "fireUploadHttp : \n========Result======> " + this.response);
                // A reply that JsonResultHandler reports as an error counts as failure 2; any
                // other reply counts as success 1.
                if (json.hasError()) {
                    processCompleteInternal(2);
                } else {
                    processCompleteInternal(1);
                }
            } catch (Exception err) {
                // Any exception, such as a missing file or a null image, is treated like a server
                // error and retried.
                processCompleteInternal(2);
            }
        } else {
            processCompleteInternal(22);
        }
    }

    final void startUpload() {
        // A fresh token is fetched on every attempt, including retries.
        this.token = new XmppTokenProvider(this.context).getToken();
        AppLogger.logInfo("ImageUploadObj", "doUploadImg:token2:" + (this.token != null));
        fireUpload(this.token);
    }

    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * Only logs the id here. It is the single exit of the retry loop and receives 1 on success or
     * the last failure state.
     */
    public void processComplete(int state) {
        AppLogger.logInfo("ImageUploadObj", "processComplete:id:" + this.uploadId);
    }

    public void setImage(ImageItem imageObj) {
        this.image = imageObj;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Runnable asRunnable() {
        return new DelayedRunner(this);
    }

    /**
     * Builds a new handler from the last raw reply on each call; before any upload the reply is
     * null.
     */
    public JsonResultHandler getResponseObject() {
        return new JsonResultHandler(this.response);
    }

    public String getRawResponse() {
        return this.response;
    }
}
