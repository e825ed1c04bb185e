/*
 * Background handler for a camera or picker result. It finds the image file, decodes it into
 * ImageUtil.bitmap with decodeSampledBitmap, and posts ImgPreviewRunnable to the UI thread so the
 * user can confirm. Each failure path calls owner.onFailed and returns, so no preview opens on
 * those paths.
 */
package com.rensario.ec.encchat.util.img;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rensario.encchat.app.R;
import com.rensario.encchat.util.DataAccessUtil;

import java.io.File;

class ImgResultThread extends Thread {

    final ImageUtil owner;
    final int requestCode;
    final Activity activity;
    final Intent resultIntent;
    final int resultCode;
    final String path;

    ImgResultThread(ImageUtil owner, int requestCode, Activity activity, Intent resultIntent, int resultCode, String path) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.activity = activity;
        this.resultIntent = resultIntent;
        this.resultCode = resultCode;
        this.path = path;
    }

    @Override
    public void run() {
        // Picture taken with the camera
        if (requestCode == ImageSelectorUtil.REQUEST_CAMERA) {
            // If imageUri is null, owner.onFailed is called and no preview opens.
            if (ImageSelectorUtil.imageUri != null) {
                String imagePath = ImageSelectorUtil.imageUri.getPath();
                owner.bitmap = owner.decodeSampledBitmap(activity, new File(imagePath));
            } else {
                owner.onFailed("Cancel");
                return;
            }
        } else {
            // If getData is null, the Uri is looked for under the stream extra key in the intent's
            // extras.
            Uri selectedImage = resultIntent.getData();
            if (selectedImage == null) {
                Bundle bun = resultIntent.getExtras();
                if (bun != null && bun.isEmpty() == false) {
                    selectedImage = (Uri) bun.getParcelable("android.intent.extra.STREAM");
                }
            }
            if (selectedImage == null) {
                owner.onFailed("Cancel");
                return;
            }
            // Turns the Uri into a file path so the size can be checked and the file decoded; a
            // null path ends as "Cancel".
            String filePath = DataAccessUtil.getInstance().getPathFromUri(activity, selectedImage);
            if (filePath == null) {
                owner.onFailed("Cancel");
                return;
            }
            File fl = new File(filePath);
            long fileSize = fl.length();
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, so a 6 MB file (6,291,456 bytes)
            // fails with the too-large message. A missing file has length 0 and passes this check.
            if (fileSize > (5 * 1024 * 1024)) {
                owner.onFailed(activity.getString(R.string.error_filetoolarge));
                return;
            }
            // Decode exceptions on this path are caught and reported as "Cancel".
            try {
                owner.bitmap = owner.decodeSampledBitmap(activity, new File(filePath));
            } catch (Exception ex) {
                owner.onFailed("Cancel");
                return;
            }
        }
        // The dialog has to be built on the UI thread, so it is posted through runOnUiThread.
        activity.runOnUiThread(new ImgPreviewRunnable(this));
    }
}
