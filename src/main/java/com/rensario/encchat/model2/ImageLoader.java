package com.rensario.encchat.model2;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageItem;

	/**
	 * Full-image callback. Success and error both end in onLoadFailed, with bitmap set to the
	 * result or null.
	 */
	class ImageLoader extends ImageItem {

		final UploadImage obj;

		ImageLoader(UploadImage obj, String cacheFolder, String httpToken, boolean loadFromActive) {
			super(cacheFolder, httpToken, loadFromActive);
			this.obj = obj;
		}

		@Override
		public void onError(int errorCode, String msg) {

			AppLogger.logInfo("UploadImgObj", "ImageLoadCompelted_error2");

			obj.bitmap = null;
			obj.onLoadFailed();
		}

		@Override
		public void onBitmapReady() {

			AppLogger.logInfo("UploadImgObj", "ImageLoadComplete_success2");

			obj.bitmap = getBitmap();
			obj.onLoadFailed();
		}
	}
