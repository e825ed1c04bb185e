package com.rensario.encchat.model2;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

	/**
	 * Thumbnail callback. On error it calls loadThumb again until the item's timestamp is over 10
	 * s old, then switches to the full image.
	 */
	class ImageRetryLoader extends ImageItem {

		final UploadImage obj;
		final Context context;
		final MediaItem photo;

		ImageRetryLoader(UploadImage obj, String cacheFolder, String httpToken, Context context, MediaItem photo) {
			super(cacheFolder, httpToken);
			this.obj = obj;
			this.context = context;
			this.photo = photo;
		}

		@Override
		public void onError(int errorCode, String msg) {

			if (obj.isTimedOut(context, photo.timestamp)) {

				AppLogger.logInfo("UploadImgObj", "ImageLoadCompelted_error");
				obj.bitmap = null;

				if (obj.bitmap == null) {
					obj.loadFullImage(context, photo.refId, true);

				} else {
					obj.onLoadFailed();
				}

			} else {

				try {
					// Waits about a second between retries on the thread that delivered the error.
					// An interrupt only ends the wait early.
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
				}
				obj.loadThumb(context);
			}

		}

		@Override
		public void onBitmapReady() {

			obj.bitmap = getBitmap();

			AppLogger.logInfo("UploadImgObj", "ImageLoadComplete_success:" + obj.bitmap);

			// Fall back to the full image if no thumbnail was loaded
			if (obj.bitmap == null) {
				obj.loadFullImage(context, photo.refId, false);
			} else {
				obj.onLoadFailed();
			}
		}
	}
