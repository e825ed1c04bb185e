/*
 * ImageItem callback that stores a load result on its UploadImage: on error it clears bitmap, on
 * success it copies getBitmap(), and both paths then call the overridable onLoadFailed hook.
 */
package com.rensario.encchat.model2;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

	class ImageLoader extends ImageItem {

		final UploadImage image;

		ImageLoader(UploadImage image, String cacheFolder, String httpToken, boolean loadFromActive) {
			super(cacheFolder, httpToken, loadFromActive);
			this.image = image;
		}

		@Override
		public void onError(int errorCode, String msg) {

			AppLogger.logInfo("UploadImgObj", "ImageLoadCompelted_error2");

			image.bitmap = null;
			image.onLoadFailed();
		}

		@Override
		public void onBitmapReady() {

			AppLogger.logInfo("UploadImgObj", "ImageLoadComplete_success2");

			image.bitmap = getBitmap();
			image.onLoadFailed();
		}
	}
