/*
 * Forwards upload events to the ImageUploader's ImageLoadCallback, copying chunk figures into the
 * uploader's progress and resultCode fields and into the callback's width and height.
 * ImageUploader creates this callback only when imageRef is non-null, so every method can call
 * imageRef directly.
 */
package com.rensario.encchat.util;

class UploadProgressCallback implements TransferCallback {
    final ImageUploader owner;

    UploadProgressCallback(ImageUploader outer) {
        this.owner = outer;
    }

    @Override
    public void onStart(String label) {
        this.owner.imageRef.onImageLoaded(label);
    }

    @Override
    public void onProgress(String label, int index, int total) {
        try {
            // progress takes the chunk count and resultCode the chunk index; the index then goes
            // to width and the count to height.
            this.owner.progress = this.owner.uploadClient.getChunkCount();
            this.owner.resultCode = this.owner.uploadClient.getChunkIndex();
            this.owner.imageRef.width = this.owner.resultCode;
            this.owner.imageRef.height = this.owner.progress;
        } catch (Exception e) {
            // progress figures are optional; the update is reported regardless
        }
        // Runs even when the chunk figures above could not be read.
        this.owner.imageRef.onImageLoadFailed(label);
    }

    @Override
    public void onFinish(String label) {
        this.owner.imageRef.onImageCancelled(label);
    }
}
