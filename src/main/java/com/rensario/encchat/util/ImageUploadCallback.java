/*
 * Handles the response of a bitmap upload. Only status 1 is handled. If showErrorIfAny reports no
 * error, the THUMBNAIL value from the MEDIA object is stored as the conference thumbnail. Any
 * other status is only logged.
 */
package com.rensario.encchat.util;

import android.content.Context;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.MucHelper;

import org.json.JSONObject;

class ImageUploadCallback extends ImageUploader {
    final BitmapUploadTask request;

    ImageUploadCallback(BitmapUploadTask request, Context context, int type) {
        super(context, type);
        this.request = request;
    }

    @Override
    public void processComplete(int statusCode) {
        AppLogger.logInfo("ImageUtil", "ImageUpload:ProcessComplete:" + statusCode);
        switch (statusCode) {
            case 1:
                JsonResultHandler json = getResponseObject();
                // check for error message
                if (!json.showErrorIfAny(request.activity)) {
                    JSONObject media = json.getJsonObject("MEDIA");
                    String thumbnail = media.optString("THUMBNAIL", null);
                    String downloadUrl = media.optString("DOWNLOAD_URL", null);
                    String fileName = media.optString("FILENAME", null);
                    String fileSize = media.optString("FILESIZE", null);
                    String mimeType = media.optString("MIME_TYPE", null);
                    // Stored under the cleaned id of request.groupId joined with
                    // AppConfig.HOLDER_VALUE_F.
                    DbFacade.updateConferenceThumbnail(request.activity.getApplicationContext(), MucHelper.getCleanConfId(request.groupId) + AppConfig.HOLDER_VALUE_F, thumbnail);

                }
                json = null;
                break;
        }
    }

}
