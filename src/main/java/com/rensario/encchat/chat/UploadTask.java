/*
 * Runnable that startUpload hands to a new thread; it starts the retry chain with the uploader's
 * maxRetries and the given media type.
 */
package com.rensario.encchat.chat;

        class UploadTask implements Runnable {
            final FileUploader owner;
            final int mediaType;

            UploadTask(FileUploader fileUploader, int mediaType) {
                this.owner = fileUploader;
                this.mediaType = mediaType;
            }

            @Override
            public void run() {
                owner.uploadRetry(owner.maxRetries, this.mediaType);
            }
        }
