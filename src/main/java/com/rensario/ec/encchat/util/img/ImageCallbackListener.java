/*
 * Callbacks reporting that an image load succeeded with a path, failed, or was cancelled.
 */
package com.rensario.ec.encchat.util.img;

interface ImageCallbackListener {
    void onImageLoaded(String imagePath);

    void onImageLoadFailed(String error);

    void onImageCancelled(String message);
}
