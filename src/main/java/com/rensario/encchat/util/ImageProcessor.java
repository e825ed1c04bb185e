package com.rensario.encchat.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.rensario.ec.encchat.util.img.BitmapScaler;
import com.rensario.encchat.app.DbFacade;

import org.json.JSONObject;

/**
 * Loads the images of ImageItems off the UI thread on the shared pool; the item's
 * onBitmapReady/onError hooks report the result. Also applies the server's answer to a profile
 * photo upload.
 */
public class ImageProcessor {

    private static ImageProcessor instance;

    public static synchronized ImageProcessor getInstance() {
        if (instance == null) {
            instance = new ImageProcessor();
        }
        return instance;
    }

    /**
     * Loads ROOT_DIR + item.getFullPath() at full size.
     */
    public void loadImage(Context context, ImageItem item) {
        BackgroundExecutor.submitToPool(new ContextImageTask(this, context, item));
    }

    /**
     * Loads ROOT_DIR + item.getFullPath() at half size.
     */
    public void loadImage(ImageItem item) {
        BackgroundExecutor.submitToPool(new ImageSaveTask(this, item));
    }

    /**
     * Stores the server's copy of an uploaded profile photo (the MEDIA object of its reply) on the
     * file row named attachment. False when no row took it.
     */
    public boolean updateProfileMedia(Activity activity, String attachment, JSONObject media) {
        if (media == null || attachment == null) {
            return false;
        }
        String result = DbFacade.updateFileServerInfo(activity, attachment,
                media.optString("THUMBNAIL", null), media.optString("FILENAME", null),
                media.optString("DOWNLOAD_URL", null), media.optString("FILESIZE", null),
                media.optString("MIME_TYPE", null));
        return result != null && !"0".equals(result);
    }

    /**
     * The picked group photo as shown on the screen: at most 500 x 500.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        return BitmapScaler.scaleBitmap(bitmap, 500, 500);
    }
}
