/*
 * Callback for the thumbnail load started by UploadImage.loadThumb. On error, a photo older than
 * the 10-second timeout falls back to loadFullImage with caching on. A newer photo sleeps one
 * second and calls loadThumb again, so it retries until the timeout passes. On success a null
 * bitmap also falls back to the full image; otherwise onLoadFailed is called.
 */
package com.rensario.encchat.model2;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

	class ImageRetryLoader extends ImageItem {

		final UploadImage image;
		final Context context;
		final MediaItem photo;

		ImageRetryLoader(UploadImage image, String cacheFolder, String httpToken, Context context, MediaItem photo) {
			super(cacheFolder, httpToken);
			this.image = image;
			this.context = context;
			this.photo = photo;
		}

		@Override
		public void onError(int errorCode, String msg) {

			// Example: a photo timestamp 12 s old exceeds 10000 ms, so the full image is loaded;
			// at 4 s old the thumbnail is retried.
			if (image.isTimedOut(context, photo.timestamp)) {

				AppLogger.logInfo("UploadImgObj", "ImageLoadCompelted_error");
				image.bitmap = null;

				if (image.bitmap == null) {
					image.loadFullImage(context, photo.refId, true);

				} else {
					image.onLoadFailed();
				}

			} else {

				try {
					// Blocks the thread that delivers this callback for one second before the
					// retry.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				image.loadThumb(context);
			}

		}

		@Override
		public void onBitmapReady() {

			image.bitmap = getBitmap();

			AppLogger.logInfo("UploadImgObj", "ImageLoadComplete_success:" + image.bitmap);

			// Fall back to the full image if no thumbnail was loaded
			if (image.bitmap == null) {
				image.loadFullImage(context, photo.refId, false);
			} else {
				image.onLoadFailed();
			}
		}
	}
