/*
 * Runs one MediaUploader on a worker thread: it clears the cancel flag for fileKey, then uploads
 * with maxRetries attempts and the uploader's own context and source URL.
 */
package com.rensario.encchat.chat;

class MediaUploadRunner implements Runnable {

    final MediaUploader uploader;
    final int type;

    MediaUploadRunner(MediaUploader fileUploader, int type) {
        this.uploader = fileUploader;
        this.type = type;
    }

    @Override
    public void run() {

        MediaUploader.resetCancel(uploader.fileKey);
        uploader.uploadSync(uploader.maxRetries, type, uploader.appContext,
                uploader.fileKey, uploader.sourceUrl);
    }
}
