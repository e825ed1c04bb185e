/*
 * Holds an image's identifiers and loaded Bitmap and drives its loading through ImageProcessor.
 * loadThumb looks up the MediaItem for remoteKey through DbFacade and starts a thumbnail load. The
 * ImageRetryLoader callback for that load calls loadThumb again until isTimedOut is true, then
 * switches to loadFullImage, which uses an ImageLoader callback. Each path that finishes sets
 * bitmap and calls onLoadFailed, which is empty here. resize scales whatever bitmap is currently
 * held.
 */
package com.rensario.encchat.model2;

import android.content.Context;
import android.graphics.Bitmap;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.ImageProcessor;
import com.rensario.ec.encchat.util.img.BitmapScaler;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.ui.pro.TimeStampFormatter;

public class UploadImage {

	public String fileName = null;
	public String folder = null;
	public String remoteKey = null;
	public String refId = null;
	public String altKey = null;
	public String label = null;
	public String tag = null;
	public String extra = null;
	public String thumbRefId = null;
	public Bitmap bitmap = null;

	private final long loadDelayMillis = 1000;
	/**
	 * Used by isTimedOut: more than 10000 ms since the photo timestamp stops thumbnail retries.
	 */
	private final long timeoutMillis = 10000; //Timeout in 10s

	public UploadImage() {

	}

	public UploadImage(String fileName, String folder, String remoteId, String refId, String altKey) {
		this.fileName = fileName;
		this.folder = folder;
		this.remoteKey = remoteId;
		this.refId = refId;
		this.altKey = altKey;
	}

	public UploadImage(String fileName, String folder, String remoteId, String refId, String altKey, String extra) {
		this(fileName, folder, remoteId, refId, altKey);
		this.extra = extra;
	}


	public static float DEFAULT_SIZE = 75f;

	public void resize(int w1, int h1) {

		int w = w1;
		int h = h1;

		// A zero in either dimension gives a square of DEFAULT_SIZE; for example resize(0, 200)
		// scales to 75×75, not 75×200.
		if (w1 == 0 || h1 == 0) {
			w = h = (int) DEFAULT_SIZE;
		}

		bitmap = BitmapScaler.scaleBitmap(bitmap, w, h);
	}

	public void onLoadFailed() {
	}


	/**
	 * timeStr must parse with dbStringToMillis; the comparison is strict, so exactly 10000 ms
	 * elapsed is not yet timed out.
	 */
	boolean isTimedOut(Context ct, String timeStr) {

		long time = TimeStampFormatter.getInstance().dbStringToMillis(timeStr);
		long timeNow = System.currentTimeMillis();
		long timePassed = timeNow - time;

		if (timePassed > timeoutMillis) {
			return true;
		} else {
			return false;
		}
	}


	public void loadThumb(Context context) {

		MediaItem photo = DbFacade.getFileByServerName(context, remoteKey);

		AppLogger.logInfo("UploadImgObj", "loadTheBmp:" + remoteKey + ":" + photo);

		// With no database record for remoteKey, loading ends at once with a null bitmap.
		if (photo != null) {

			this.thumbRefId = photo.refId;
			AppLogger.logInfo("UploadImgObj", "loadTheBmp:refId2:" + thumbRefId);

			//Create callback handler
			ImageRetryLoader callback = new ImageRetryLoader(this, "photo_tb/", photo.refId, context, photo);
			ImageProcessor.getInstance().loadImage(context, callback);
		} else {

			bitmap = null;
			onLoadFailed();
		}
	}

	public void loadFullImage(Context context, String reference, boolean loadFromCaching) {

		AppLogger.logInfo("UploadImgObj", "loadImgFromReal:" + reference);

		// Images load from the "EncChat Images/" cache folder; the reference identifies which
		// image to fetch.
		ImageLoader callback = new ImageLoader(this, "EncChat Images/", reference, loadFromCaching);
		ImageProcessor.getInstance().loadImage(context, callback);
	}

}
