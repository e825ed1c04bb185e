/*
 * Callback for an image chosen to be sent. If owner.enabled is set, the decoded bitmap goes
 * straight to prepareDataForUpload. Otherwise it is written as a quality-80 JPEG into the images
 * folder under external storage, and the path and name go to onFilesSelected. Load errors and
 * write errors both end in onFailed with the file-not-found message.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.rensario.encchat.app.R;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.util.ImageItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ImgSaveCallback extends ImageItem {

    final ImageUtil owner;
    final Activity activity;
    final String fileTag;

    ImgSaveCallback(ImageUtil owner, Activity activity, String fileTag) {
        this.owner = owner;
        this.activity = activity;
        this.fileTag = fileTag;
    }

    @Override
    public void onError(int errId, String errMessage) {
        AppLogger.logInfo("ImgSendToFriendHelper", "ImageLoadCompelted_error:" + errId + ":" + errMessage);
        owner.onFailed(activity.getString(R.string.error_filenotfound));
    }

    @Override
    public void onBitmapReady() {
        AppLogger.logInfo("ImgSendToFriendHelper", "ImageLoadComplete_success");
        if (owner.enabled) {
            owner.prepareDataForUpload(activity, getBitmap(), fileTag);
        } else {
            long timeStamp = System.currentTimeMillis();
            // The name is "IMG_" plus the current time in milliseconds with no extension, so a
            // clock value of 123456 gives "IMG_123456".
            String fullName = "IMG_" + timeStamp;
            File f = new File(Environment.getExternalStorageDirectory(), DataAccessUtil.ROOT_DIR + "EncChat Images/" + fullName);
        
            // mkdirs returns true only when it creates the folder, so the no-media marker is
            // written on first creation only and an existing folder skips it.
            if (f.getParentFile().mkdirs()) {
                DataAccessUtil.createNoMediaFile(f.getParentFile());
            }
            try {
                FileOutputStream out = new FileOutputStream(f);
                // The inner finally closes the stream even if compress throws, and the outer
                // catches then report the failure.
                try {
                    getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                }
                // This is reached only after the stream has been closed without an exception.
                owner.onFilesSelected(new String[] { f.getAbsolutePath(), fullName });
                
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                owner.onFailed(activity.getString(R.string.error_filenotfound));
            } catch (IOException ex) {
                ex.printStackTrace();
                owner.onFailed(activity.getString(R.string.error_filenotfound));
            }
        }
    }
}
