/*
 * An ImageUploader subclass that reports an image upload's outcome to a result callback.
 * UploadDownloadService.uploadImage builds it with the same callback in both roles and queues it
 * on ImageUploadQueue; processComplete is the hook that receives the result code.
 */
package com.rensario.ec.encchat.util.file;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageUploader;
import com.rensario.ec.encchat.util.img.ImageLoadCallback;

class ImageUploadTask extends ImageUploader {

    final UploadDownloadService service;

    private final ImageLoadCallback resultCallback;

    private final String path;

    ImageUploadTask(UploadDownloadService service, Context context, int type, ImageLoadCallback uploadCallback, ImageLoadCallback resultCallback, String path) {
        super(context, type, uploadCallback);
        this.service = service;
        this.resultCallback = resultCallback;
        this.path = path;
    }


    @Override
    public void processComplete(int result) {
        AppLogger.logInfo("UploadDownloadService", "ImageUpload:ProcessComplete:" + result + ":" + this.resultCallback);
        // Only result 1 also stores the raw server response as lastRefId. Both branches set
        // quality before calling onImageCancelled with the path, so the callback can tell them
        // apart by 200 versus 201.
        if (result == 1) {
            this.resultCallback.quality = 200;
            AppLogger.logInfo("UploadDownloadService", "aaaa");
            this.resultCallback.lastRefId = getRawResponse();
            AppLogger.logInfo("UploadDownloadService", "bbbb");
            this.resultCallback.onImageCancelled(this.path);
            AppLogger.logInfo("UploadDownloadService", "cccc");
        } else {
            this.resultCallback.quality = 201;
            this.resultCallback.onImageCancelled(this.path);
        }
    } 
}
