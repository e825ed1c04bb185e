/*
 * Adapts the HTTP client's transfer callbacks for one FileUploader. Start and finish are only
 * logged, while each progress update is logged and passed to the uploader's onProgress with the
 * same current and total values.
 */
package com.rensario.encchat.chat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.TransferCallback;

        class UploadListener implements TransferCallback {
            final FileUploader owner;


            UploadListener(FileUploader fileUploader) {
                this.owner = fileUploader;
            }

            @Override
            public void onStart(String path) {
                AppLogger.logInfo("SimpleUploadFile", "processBegin");
            }

            @Override
            public void onProgress(String caller, int current, int total) {
                AppLogger.logInfo("SimpleUploadFile", "ProcessUpdate:" + current + ":" + total);
                this.owner.onProgress(current, total);
            }

            @Override
            public void onFinish(String path) {
                AppLogger.logInfo("SimpleUploadFile", "ProcessEnd");
            }
        }
